/*
 * Home screen that loads the user's coin balance, remaining spin, scratch-card and video counts
 * and referral code from the server, and offers a rewarded video, a withdrawal form and links to
 * the spin and scratch-card screens. onCreate shows a blocking progress dialog and calls get_data
 * when online; when offline it sets reloadPending so that the offline popup's refresh button does
 * the first load later. Each server call builds its own Volley queue, posts the user's "uname"
 * from the "em_login" preferences and stops the queue in its callbacks. The progressDialog field
 * is replaced before each request and dismissed by that request's callback, and coin_balance
 * carries the latest balance from get_data or video_reward into the withdraw dialog.
 */
package com.myapp.earnmoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    Button bt_spin,bt_card,bt_refer,bt_withdraw,bt_contact,bt_video;
    TextView tv_card,tv_spin,tv_refer,tv_video;
    Dialog epic;
    /**
     * withdraw_number and withdraw_coin are captured from the withdraw dialog before payment()
     * runs, because its getParams reads them when Volley builds the request body; coin_balance
     * stays null until the first successful info or video response.
     */
    String withdraw_number,coin_balance;
    int withdraw_coin;
    ProgressDialog progressDialog ;
    private StartAppAd startapp;
    TextView tv_coin;

    /**
     * Each endpoint takes a form-encoded POST; the info and video replies are JSON, and the
     * payment reply is plain text compared as a whole string.
     */
    String PAYMENT_URL = "https://rewards-host.example/payment.php";
    /**
     * Sent as the "type" parameter of every video reward request; nothing in this class changes
     * it.
     */
    String type="video_c";
    /**
     * Set to 1 when the first load is skipped for lack of network; the offline popup's refresh
     * button then runs get_data once and resets it to 0.
     */
    int reloadPending = 0;

    String INFO_URL="https://rewards-host.example/info.php";
    String VIDEO_URL="https://rewards-host.example/video.php";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bt_spin=findViewById(R.id.spin);
        bt_card=findViewById(R.id.s_card);
        bt_video=findViewById(R.id.video);
        bt_refer=findViewById(R.id.refer);
        bt_withdraw=findViewById(R.id.withdraw);
        bt_contact=findViewById(R.id.contact);


        tv_spin=findViewById(R.id.tv_spin);
        tv_card=findViewById(R.id.tv_card);
        tv_video=findViewById(R.id.tv_video);
        tv_refer=findViewById(R.id.tv_refer);
        tv_coin=findViewById(R.id.tv_coin);


        // Splash and automatic interstitials are turned off, so ads appear only where the code
        // calls showAd.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        startapp = new StartAppAd(this);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();

        progressDialog = new ProgressDialog(this);
        // The layout is set after show() so the custom spinner layout replaces the default one the
        // ProgressDialog builds when it is first shown; being non-cancelable, it stays until a
        // request callback or the offline check dismisses it.
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialod);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);

        // isNetworkConnected already shows the offline popup on false, so this branch only records
        // that a reload is owed.
        if(!isNetworkConnected()){
            reloadPending = 1;
        }
        else {
            get_data();
        }
            // Offline taps do nothing here beyond the popup that the network check opens.
            bt_withdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNetworkConnected()){
                        return;
                    }
                    // withdraw dialog
                    epic = new Dialog(MainActivity.this);
                    // The dialog is kept in the epic field rather than a local because payment()'s
                    // response callback dismisses it.
                    epic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    epic.show();
                    epic.setContentView(R.layout.withdraw_popup);
                    ImageView cancel = epic.findViewById(R.id.close);
                    TextView tv_balance=epic.findViewById(R.id.coin3);
                    // Shows the last balance received; before any successful load this is null and
                    // the label shows no text.
                    tv_balance.setText(coin_balance);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            epic.dismiss();
                        }
                    });
                    Button submit=epic.findViewById(R.id.submit);
                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!isNetworkConnected()){
                                return;
                            }
                            // A new progress dialog replaces the field so that payment()'s
                            // callbacks dismiss this one and not an older instance.
                            progressDialog = new ProgressDialog(MainActivity.this);
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.progress_dialod);
                            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            progressDialog.setCancelable(false);

                            EditText number=epic.findViewById(R.id.number);
                            EditText amount=epic.findViewById(R.id.number2);
                            withdraw_number=number.getText().toString();
                            // Empty, non-numeric or out-of-int-range text throws here; for example
                            // "abc" or "" closes the spinner, shows the toast and sends nothing,
                            // while "250" becomes 250.
                            try {
                                withdraw_coin=Integer.parseInt(amount.getText().toString());
                            } catch (NumberFormatException e) {
                                progressDialog.dismiss();
                                Toast.makeText(MainActivity.this,"Enter A Valid Amount",Toast.LENGTH_SHORT).show();
                                return;
                            }
                            payment();
                        }
                    });
                }
            });

            bt_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNetworkConnected()){
                        return;
                    }

                    // loadAd starts fetching a video while isReady reports whether one is already
                    // loaded, so a first tap usually hits the toast and a later tap shows the ad.
                    // The reward request goes out right after showAd returns, without waiting for
                    // the video to end.
                    startapp.loadAd(StartAppAd.AdMode.VIDEO);
                    if(startapp.isReady()){
                        startapp.showAd();
                        video_reward();
                    }
                    else {
                        Toast.makeText(MainActivity.this,"Try In Again In 5 Second",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // This activity is finished on leaving; the spin and card screens return by starting a
            // new MainActivity, whose onCreate reloads the counts and balance.
            bt_spin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNetworkConnected()){
                        return;
                    }
                    startActivity(new Intent(MainActivity.this,SpinActivity.class));
                    finish();
                }
            });
            bt_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isNetworkConnected()){
                        return;
                    }
                    startActivity(new Intent(MainActivity.this,ScardActivity.class));
                    finish();
                }
            });

    }


    /**
     * Fetches the user's summary and refreshes every label. The reply must be a JSON object with
     * string-readable keys coin, spin, video, s_card, s_card_time, spin_time, video_time and
     * ref_code; if any key is missing, getString throws and the catch below shows the error,
     * leaving the labels as they were.
     */
    public void get_data(){
        // A new queue is made per call and stopped in both the success and the error path, so no
        // queue is left running.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        StringRequest request=new StringRequest(Request.Method.POST, INFO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Callers come from onCreate, the offline refresh button and a successful payment,
                // each with its own dialog; the null and isShowing checks keep this safe when none
                // is open.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                String coin;
                String spin;
                String card;
                String s_card_time;
                String spin_time;
                String video_time;

                String ref_code;
                String video;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    coin=jsonObject.getString("coin");
                    spin=jsonObject.getString("spin");
                    video=jsonObject.getString("video");
                    card=jsonObject.getString("s_card");
                    s_card_time=jsonObject.getString("s_card_time");
                    spin_time=jsonObject.getString("spin_time");
                    video_time=jsonObject.getString("video_time");
                    ref_code=jsonObject.getString("ref_code");

                    // Cached for the withdraw dialog, which shows it without asking the server.
                    coin_balance=coin;
                    tv_coin.setText(coin);

                    // A count of "0" means none left: the label is switched to the regular font in
                    // a muted color and its text becomes "Check". For example spin "3" shows "3",
                    // and spin "0" shows "Check".
                    if (spin.equals("0")){
                        tv_spin.setTextColor(Color.parseColor("#DF6A90B5"));
                        Typeface typeface = ResourcesCompat.getFont(MainActivity.this, R.font.roboto_regular);
                        tv_spin.setTypeface(typeface);
                        spin="Check";
                    }



                    if (card.equals("0")){
                        tv_card.setTextColor(Color.parseColor("#DF6A90B5"));
                        Typeface typeface = ResourcesCompat.getFont(MainActivity.this, R.font.roboto_regular);
                        tv_card.setTypeface(typeface);
                        card="Check";
                    }


                    if (video.equals("0")){
                        tv_video.setTextColor(Color.parseColor("#DF6A90B5"));
                        Typeface typeface = ResourcesCompat.getFont(MainActivity.this, R.font.roboto_regular);
                        tv_video.setTypeface(typeface);
                        video="Check";
                    }
                    tv_card.setText(card);
                    tv_refer.setText(ref_code);
                    tv_spin.setText(spin);
                    tv_video.setText(video);
                } catch (Throwable e) {
                    Toast.makeText(MainActivity.this,e+"not okkk",Toast.LENGTH_LONG).show();
                }

                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> hashMap=new HashMap<>();
                SharedPreferences sharedPreferences = getSharedPreferences("em_login", Context.MODE_APPEND);
                hashMap.put("uname",sharedPreferences.getString("email","nothing"));
                return hashMap;
            }
        };
        requestQueue.add(request);
    }

    // Video ads count

    public void video_reward(){

        // Reports a watched video. A reply longer than 20 characters is parsed as JSON carrying
        // the new video count and coin balance; a shorter reply is treated as a server message and
        // shown verbatim in an alert, so a 15-character text goes to the alert, while a reply over
        // 20 characters that is not valid JSON is only logged.
        final RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        StringRequest request=new StringRequest(Request.Method.POST, VIDEO_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // No progress dialog is opened for this request, so this only closes one still
                // left showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(response.length()>20){
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        tv_video.setText(jsonObject.getString("video"));
                        // Same rule as in get_data: a count of "0" replaces the number with a
                        // restyled "Check" label.
                        if (jsonObject.getString("video").equals("0")){
                            tv_video.setTextColor(Color.parseColor("#DF6A90B5"));
                            Typeface typeface = ResourcesCompat.getFont(MainActivity.this, R.font.roboto_regular);
                            tv_video.setTypeface(typeface);
                            tv_video.setText("Check");
                        }

                        tv_coin.setText(jsonObject.getString("coin"));
                        // Keeps the withdraw dialog's balance in step with the label just updated.
                        coin_balance=jsonObject.getString("coin");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestQueue.stop();
                }
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Smart Earning");
                    builder.setIcon(R.drawable.logout);
                    builder.setMessage(response)
                            .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    requestQueue.stop();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures are only logged, so the user sees no message and the labels keep their
                // old values.
                error.printStackTrace();
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> hashMap=new HashMap<>();
                SharedPreferences sharedPreferences = getSharedPreferences("em_login", Context.MODE_APPEND);
                hashMap.put("uname",sharedPreferences.getString("email","nothing"));
                hashMap.put("type",type);
                return hashMap;
            }
        };
        requestQueue.add(request);
    }

    /**
     * Posts a withdrawal of withdraw_coin to withdraw_number. Only the exact reply "payment
     * request added" counts as success; any other text, including server error pages, is reported
     * as not enough coins. Both paths close the withdraw dialog, and success reloads the balance
     * through get_data.
     */
    public void payment(){
        final RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        StringRequest request=new StringRequest(Request.Method.POST,PAYMENT_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // This is the dialog the submit handler opened just before calling payment().
                MainActivity.this.progressDialog.dismiss();

                if(response.equals("payment request added")){
                    // epic is non-null here because payment() is only called from the submit
                    // button inside that dialog.
                    epic.dismiss();
                    Toast.makeText(MainActivity.this,response,Toast.LENGTH_SHORT).show();
                    // get_data's callback dismisses whatever dialog the field holds, so a fresh
                    // one is shown for the reload.
                    progressDialog = new ProgressDialog(MainActivity.this);
                    progressDialog.show();
                    progressDialog.setContentView(R.layout.progress_dialod);
                    progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    progressDialog.setCancelable(false);
                    get_data();

                }
                else {
                    epic.dismiss();
                    Toast.makeText(MainActivity.this,"You Don't Have Enough Coin",Toast.LENGTH_SHORT).show();
                }
                requestQueue.stop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.this.progressDialog.dismiss();
                Toast.makeText(MainActivity.this,"error php...",Toast.LENGTH_LONG).show();
                error.printStackTrace();
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> hashMap=new HashMap<>();
                SharedPreferences sharedPreferences = getSharedPreferences("em_login", Context.MODE_APPEND);
                hashMap.put("uname",sharedPreferences.getString("email","nothing"));
                // The amount as parsed at submit time, so a value like 250 is sent as "250".
                hashMap.put("coin",String.valueOf(withdraw_coin));
                hashMap.put("number",withdraw_number);
                return hashMap;
            }
        };
        requestQueue.add(request);

    }

    // Internet Connection Check
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        Boolean isNetwork=cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

        if(!isNetwork){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // This local popup shadows the epic field, so the withdraw dialog reference is left
            // untouched.
            final Dialog epic = new Dialog(MainActivity.this);
            epic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            epic.setCancelable(false);
            epic.show();
            epic.setContentView(R.layout.internet_popup);
            Button btn_refresh = epic.findViewById(R.id.refresh);
            Button btn_exit = epic.findViewById(R.id.exit);

            btn_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    Boolean isNetwork2=connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
                    if(isNetwork2){
                        if(reloadPending == 1){
                            progressDialog = new ProgressDialog(MainActivity.this);
                            progressDialog.show();
                            progressDialog.setContentView(R.layout.progress_dialod);
                            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            progressDialog.setCancelable(false);
                            get_data();
                            // Cleared after the reload starts, so later refresh taps only close
                            // their popup.
                            reloadPending = 0;
                        }
                        epic.dismiss();
                    }

                }
            });

            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        return isNetwork;
    }

}
