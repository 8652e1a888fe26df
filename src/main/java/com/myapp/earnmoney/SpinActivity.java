/*
 * Runs a prize wheel screen: twelve segments labelled 1 to 12 are drawn on a LuckyWheelView, and
 * each spin lands on a random segment whose label becomes the prize. Every server exchange goes
 * through get_data, which POSTs the stored email plus the shared type and coin fields and writes
 * the returned spin and coin counts into the screen. On load it sends type "spin" to fetch the
 * counters. When the wheel stops, a Collect dialog sets type to "spin_c" and sends the landed
 * label. isNetworkConnected guards both the spin button and the wheel result, showing a blocking
 * offline popup when there is no connection.
 */
package com.myapp.earnmoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rubikstudio.library.LuckyWheelView;
import rubikstudio.library.model.LuckyItem;

public class SpinActivity extends AppCompatActivity {

    Button btnspin;

    /**
     * Endpoint that receives every POST built by get_data.
     */
    String URL = "https://spinserver.example/spin.php";
    /**
     * Read by getParams only when the request is sent. It starts as "spin" for the balance fetch,
     * and the Collect button switches it to "spin_c", where it stays for later requests.
     */
    String type = "spin";
    /**
     * Shared progress dialog: a new one is shown before each request and dismissed by get_data's
     * listeners or by isNetworkConnected when offline.
     */
    ProgressDialog progressDialog;

    private TextView tv_coin,tv_remainspin;
    /**
     * Label of the last segment the wheel stopped on, sent as the "coin" parameter. Before any
     * spin it is null, which String.valueOf sends as the text "null".
     */
    String coin;
    Random random;

    /**
     * Segment list shared by the wheel, getRandomIndex and the stop listener, so a list index
     * means the same segment in all three.
     */
    List<LuckyItem> data = new ArrayList<>();


    private StartAppAd startapp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spin);

        btnspin=findViewById(R.id.btnspin);
        tv_coin=findViewById(R.id.coin);
        tv_remainspin=findViewById(R.id.remainspin);


        // The SDK is initialised before the StartAppAd is created. With splash and automatic
        // interstitials disabled, ads appear only where showAd is called.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        startapp = new StartAppAd(this);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();


        random=new Random();
        final LuckyWheelView luckyWheelView = findViewById(R.id.luckyWheel);



       // Each segment's topText is both its visible label and the prize amount read back in the
       // stop listener.
       LuckyItem luckyItem1 = new LuckyItem();
       luckyItem1.topText = "1";
       luckyItem1.color = 0xFFFFF3E0;
       data.add(luckyItem1);

       LuckyItem luckyItem2 = new LuckyItem();
       luckyItem2.topText = "2";
       luckyItem2.color = 0xFFFFE0B2;
       data.add(luckyItem2);

       LuckyItem luckyItem3 = new LuckyItem();
       luckyItem3.topText = "3";
       luckyItem3.color = 0xFFFFCC80;
       data.add(luckyItem3);

       LuckyItem luckyItem4 = new LuckyItem();
       luckyItem4.topText = "4";
       luckyItem4.color = 0xFFFFE0B2;
       data.add(luckyItem4);

       LuckyItem luckyItem5 = new LuckyItem();
       luckyItem5.topText = "5";
       luckyItem5.color = 0xFFFFF3E0;
       data.add(luckyItem5);

       LuckyItem luckyItem6 = new LuckyItem();
       luckyItem6.topText = "6";
       luckyItem6.color = 0xFFFFCC80;
       data.add(luckyItem6);



        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.topText = "7";
        luckyItem7.color = 0xFFFFF3E0;
        data.add(luckyItem7);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.topText = "8";
        luckyItem8.color = 0xFFFFE0B2;
        data.add(luckyItem8);

        LuckyItem luckyItem9 = new LuckyItem();
        luckyItem9.topText = "9";
        luckyItem9.color = 0xFFFFCC80;
        data.add(luckyItem9);

        LuckyItem luckyItem10 = new LuckyItem();
        luckyItem10.topText = "10";
        luckyItem10.color = 0xFFFFE0B2;
        data.add(luckyItem10);

        LuckyItem luckyItem11 = new LuckyItem();
        luckyItem11.topText = "11";
        luckyItem11.color = 0xFFFFE0B2;
        data.add(luckyItem11);

        LuckyItem luckyItem12 = new LuckyItem();
        luckyItem12.topText = "12";
        luckyItem12.color = 0xFFFFE0B2;
        data.add(luckyItem12);



        luckyWheelView.setData(data);
        luckyWheelView.setRound(5);

        // Called when the wheel stops, with the index into data of the segment it landed on.
        luckyWheelView.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {

                // When offline, isNetworkConnected has already shown its popup, so no prize dialog
                // is opened.
                if(!isNetworkConnected()){
                    return;
                }

                // For example, index 3 gives topText "4", so coin becomes "4".
                coin=data.get(index).topText;

                final Dialog epic = new Dialog(SpinActivity.this);
                epic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Not cancelable, so the dialog closes only through the Collect button.
                epic.setCancelable(false);
                epic.show();
                epic.setContentView(R.layout.collect);
                Button collect = epic.findViewById(R.id.collect);

                TextView tv_prize=epic.findViewById(R.id.coin);


                tv_prize.setText(coin);


                collect.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        // Must be set before get_data, because getParams reads type and coin when
                        // the request is built.
                        type="spin_c";
                        //Updating Coin
                        progressDialog = new ProgressDialog(SpinActivity.this);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.progress_dialod);
                        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        progressDialog.setCancelable(false);
                        get_data();
                        Toast.makeText(SpinActivity.this, "Coin added...", Toast.LENGTH_LONG).show();
                        epic.dismiss();
                    }
                });

            }
        });


        // Initial load: type is still "spin" here, so the reply fills the remaining-spin and coin
        // counters.
        progressDialog = new ProgressDialog(SpinActivity.this);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialod);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        get_data();


        btnspin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!isNetworkConnected()){
                     return;
                 }


                startapp.showAd();
                // The wheel animates to this pre-chosen index and then fires the stop listener
                // with it.
                int index=getRandomIndex();
                luckyWheelView.startLuckyWheelWithTargetIndex(index);

            }
        });



    }


    /**
     * nextInt(12) returns a value from 0 to 11, so every segment in data can be chosen.
     */
    private int getRandomIndex(){
        return new Random().nextInt(data.size());
    }

    /**
     * nextInt(10) + 15 returns a value from 15 to 24.
     */
    private int getRandomRound(){
        return new Random().nextInt(25 - 15) + 15;
    }



    @Override
    public void onBackPressed() {
        // Back opens MainActivity without animation and finishes this screen instead of returning
        // to the previous one.
        Intent intent =new Intent(SpinActivity.this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent,0);
        finish();
    }






    /**
     * Sends one POST and handles the reply. The response is parsed as JSON counters or shown as a
     * server message, and on any outcome the progress dialog is dismissed and the queue is
     * stopped.
     */
    public void get_data() {

        // A new queue is created for each call, which is why every listener path stops it.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The progress dialog is closed first so the ad and any alert are not covered by
                // the spinner.
                progressDialog.dismiss();
                startapp.showAd();

                // a short reply is a message from the server instead of JSON data
                if(response.length()>20) {

                    // For example, {"spin":"3","coin":"40"} is 24 characters and gets parsed. If a
                    // key is missing, getString throws, the exception is caught, and the counters
                    // keep their old text.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        tv_remainspin.setText(jsonObject.getString("spin"));
                        tv_coin.setText(jsonObject.getString("coin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestQueue.stop();
                }



                else{
                    // The server's short reply is shown as the message. The alert cannot be
                    // dismissed, so Back, which returns to MainActivity, is the only way out.
                    AlertDialog.Builder builder=new AlertDialog.Builder(SpinActivity.this);
                    builder.setTitle("Smart Earning");
                    builder.setIcon(R.drawable.logout);
                    builder.setMessage(response)
                            .setCancelable(false)
                            .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent =new Intent(SpinActivity.this,MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivityForResult(intent,0);
                                    finish();

                                }
                            });
                    AlertDialog alert=builder.create();
                    alert.show();
                    requestQueue.stop();



                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the spinner is closed without any user message, and
                // the counters keep their previous values.
                progressDialog.dismiss();
                error.printStackTrace();
                requestQueue.stop();

            }

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();

                // The account is identified by the email saved under "em_login". If no email is
                // stored, the literal "nothing" is sent.
                SharedPreferences preferences = getSharedPreferences("em_login",MODE_APPEND);


                params.put("uname",preferences.getString("email","nothing"));
                params.put("type",type);
                params.put("coin",String.valueOf(coin));

                return params;

            }
        };

        // Adding the request starts it. Both listeners run on the main thread, so they can update
        // views directly.
        requestQueue.add(stringRequest);


    }


    /**
     * Returns whether an active network is connected. When it is not, the method also shows a
     * blocking popup whose buttons either wait for a connection or close the screen.
     */
    private boolean isNetworkConnected() {

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // If there is no active network, getActiveNetworkInfo returns null, and the null check
        // makes the result false.
        Boolean isNetwork = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

        if(!isNetwork)
        {
            // Any pending request spinner is closed so it does not stay under the offline popup.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            final Dialog epic = new Dialog(this);
            epic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            epic.setCancelable(false);
            epic.show();
            epic.setContentView(R.layout.internet_popup);
            Button refresh = epic.findViewById(R.id.refresh);
            Button exit = epic.findViewById(R.id.exit);

            refresh.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    Boolean isNetwork2 = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
                    // Refresh closes the popup only once a connection exists. Otherwise the popup
                    // stays open.
                    if(isNetwork2)
                    {
                        epic.dismiss();
                    }

                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    // Exit finishes the whole activity, not just the popup.
                    finish();
                }
            });



        }
        // Returns the result of the first check right away. The popup stays open on its own after
        // the caller has already returned.
        return isNetwork;
    }




}
