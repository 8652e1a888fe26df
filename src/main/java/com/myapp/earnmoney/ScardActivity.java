/*
 * Scratch-card screen: each instance draws a random prize from 0 to 100, shows it under a scratch
 * layer and, once it is revealed, offers a collect dialog that sends the prize to the server.
 * get_data serves both for the first load of remaining cards and balance, with type "card", and
 * for the claim, with type "card_c", because every request posts the current type and coin. A
 * reply longer than 20 characters is read as JSON; a shorter one is shown in a non-cancelable
 * alert whose Back button returns to the home screen.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.call.mylibrary.views.ScratchTextView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class ScardActivity extends AppCompatActivity  {

    private Integer min;
    private Integer max;
    private ScratchTextView scratchTextView;
    private StartAppAd startapp;
    /**
     * The prize drawn for this instance; it is also sent with the first load, and again() starts a
     * new instance to draw another.
     */
    int coin;

    ProgressDialog progressDialog;
    private TextView tv_coin, tv_remaincard;

    String URL="https://rewards-host.example/s_card.php";
    /**
     * Starts as "card" for the first load and is switched to "card_c" when the card is revealed,
     * before the collect request is sent.
     */
    String type="card";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scard);

        tv_coin= findViewById(R.id.coin);
        tv_remaincard = findViewById(R.id.remainspin);

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        startapp = new StartAppAd(this);
        StartAppAd.disableSplash();
        StartAppAd.disableAutoInterstitial();
        // showAd is called right after construction, so it shows an ad only if one is already
        // loaded.
        startapp.showAd();

        scratchTextView=findViewById(R.id.scratchcard);
        min = 0;max = 100;
        // nextInt(101) returns 0 to 100 inclusive, and adding min 0 keeps that range; for example
        // a draw of 57 gives a 57-coin prize.
        coin = new Random().nextInt((max - min) + 1) + min;
        scratchTextView.setText(String.valueOf(coin));
        scratchTextView.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView tv) {
                // When offline, the offline popup appears instead of the collect dialog.
                if(!isNetworkConnected()){
                    return;
                }
                // Set before the dialog opens so the claim request sent by Collect carries
                // "card_c".
                type="card_c";
                final Dialog epic = new Dialog(ScardActivity.this);
                epic.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Non-cancelable, so the Collect button is the only way to close it.
                epic.setCancelable(false);
                epic.show();
                epic.setContentView(R.layout.collect);
                Button collect=epic.findViewById(R.id.collect);
                TextView tv_prize=epic.findViewById(R.id.coin);
                tv_prize.setText(String.valueOf(coin));
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        epic.dismiss();
                        progressDialog = new ProgressDialog(ScardActivity.this);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.progress_dialod);
                        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        progressDialog.setCancelable(false);
                        get_data();
                    }
                });

            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView stv, float percent) {
                // Only runs the network check, so losing connection mid-scratch brings up the
                // offline popup.
                if(!isNetworkConnected()){
                    return;
                }
            }
        });
        // First load of the remaining-card count and balance; it is sent with type "card".
        progressDialog = new ProgressDialog(ScardActivity.this);
        progressDialog.show();
        progressDialog.setContentView(R.layout.progress_dialod);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.setCancelable(false);
        get_data();

    }

    @Override
    public void onBackPressed(){
        Intent i = new Intent(ScardActivity.this,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 0);
        finish();
    }

    /**
     * Takes a View so it can act as a click handler; restarting this activity draws a new prize
     * and loads the counts again.
     */
    public void again(View view) {
        if(!isNetworkConnected()){
            return;
        }
        Intent i = new Intent(ScardActivity.this,ScardActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 0);
        finish();
    }

    public void get_data(){

        final RequestQueue requestQueue = Volley.newRequestQueue(ScardActivity.this);
        StringRequest request=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dismiss is unguarded, so get_data relies on each caller showing a progress
                // dialog first, as onCreate and the Collect button both do.
                progressDialog.dismiss();
                startapp.showAd();
                startapp.showAd();

                // The 20-character threshold separates JSON replies from short server messages, as
                // in MainActivity.video_reward.
                if(response.length()>20){
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        tv_remaincard.setText(jsonObject.getString("s_card"));
                        tv_coin.setText(jsonObject.getString("coin"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    requestQueue.stop();
                }
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ScardActivity.this);
                    builder.setTitle("Smart Earning");
                    builder.setIcon(R.drawable.logout);
                    // The alert cannot be cancelled, so Back, which goes to the home screen, is
                    // the only way out of it.
                    builder.setMessage(response)
                            .setCancelable(false)
                            .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int id) {
                                    Intent i = new Intent(ScardActivity.this,MainActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                    startActivityForResult(i, 0);
                                    finish();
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
                // Failures only close the spinner and are logged, leaving the labels unchanged.
                progressDialog.dismiss();
                error.printStackTrace();
                requestQueue.stop();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // type and coin go with every request, including the first load made before any
                // reveal.
                Map<String,String> hashMap=new HashMap<>();

                SharedPreferences sharedPreferences = getSharedPreferences("em_login", Context.MODE_APPEND);
                hashMap.put("uname",sharedPreferences.getString("email","nothing"));
                hashMap.put("type",type);
                hashMap.put("coin",String.valueOf(coin));
                return hashMap;
            }
        };
        requestQueue.add(request);

    }

    // Internet Connection Check
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Boolean isNetwork=cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

        if(!isNetwork){
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            final Dialog epic = new Dialog(ScardActivity.this);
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
