/*
 * Builds the radio player screen: a play/pause control that starts or stops RadioService, an info
 * button that opens a dialog, social buttons that open external pages, and two buttons that move
 * the host HomePage pager to page 0 or page 2. Play state lives in the static service_status flag
 * and the static media_btn view. Because of that, the static media_toggle can flip the button
 * without a fragment instance and keep the flag in step. bindViews runs from onCreateView and
 * wires all listeners. It also flips the freshly inflated button once when the service is already
 * marked as running.
 */
package com.selmevia.nostaljiafm.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ohoussein.playpause.PlayPauseView;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.RadioService;
import com.selmevia.nostaljiafm.Screens.HomePage;

import java.util.List;

public  class FragRadio extends Fragment implements View.OnClickListener {
    private static final String TAG = "FragRadio";
    /**
     * Static, so it refers to the button of the most recently bound view; media_toggle needs
     * bindViews to have set it before any call.
     */
    public  static PlayPauseView media_btn;

    /**
     * Set by media_toggle, both from play_audio and from any caller of the static method. It is
     * shared by all instances and read by bindViews to restore the button state.
     */
    public static boolean service_status = false;
    ImageButton info_btn;
    ImageButton btnNews;
    ImageButton btnChat;
    ImageButton facebook_btn;
    ImageButton instagram_btn;
    ImageButton youtube_btn;
    ImageButton snap_btn;
    ImageButton twitter_btn;
    /**
     * Null at field initialization, since the fragment is not attached yet; onAttach and
     * onCreateView replace it with the host.
     */
    Context context = getContext();

    public static FragRadio newInstance() {
        Bundle args = new Bundle();
        FragRadio fragment = new FragRadio();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent. bindViews calls getActivity(), which is non-null during
        // onCreateView.
        View view= inflater.inflate(R.layout.activity_main, null, false);
        bindViews(view);

        context=getActivity();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Supplies the context that play_audio uses to start and stop the service and that the
        // info dialog is built on.
        this.context = context;
    }


    @Override
    public void onClick(View view) {
        // Both cases cast the host to HomePage. If the cast or pager access fails, the exception
        // is only logged and the page stays put.
        try {
            switch (view.getId()) {
                case R.id.btnNews:
                    ((HomePage) getActivity()).viewPager.setCurrentItem(0);
                    break;
                case R.id.btnChat:
                    ((HomePage) getActivity()).viewPager.setCurrentItem(2);
                    break;

            }
        } catch (Exception e) {
            Log.d(TAG, "onClick: " + e.getMessage());
        }
    }

    public void bindViews(View v){
        media_btn   = (PlayPauseView) v.findViewById(R.id.play_pause_view);
        info_btn   = (ImageButton) v.findViewById(R.id.info_btn);
        btnNews = (ImageButton)v. findViewById(R.id.btnNews);
        facebook_btn   = (ImageButton) v.findViewById(R.id.facebook_btn);
        instagram_btn   = (ImageButton) v.findViewById(R.id.instagram_btn);
        snap_btn   = (ImageButton) v.findViewById(R.id.snap_btn);
        twitter_btn   = (ImageButton) v.findViewById(R.id.twitter_btn);
        youtube_btn   = (ImageButton) v.findViewById(R.id.youtube_btn);
        btnChat = (ImageButton) v.findViewById(R.id.btnChat);
        btnChat.setOnClickListener(this);
        btnNews.setOnClickListener(this);


        // Routes the hardware volume keys to the music stream while this activity is in front, so
        // they change the radio volume.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);


        onclickmethodes();

        // Flips the new button once when the service is marked as running, matching the single
        // flip play_audio makes when it starts playback.
        if(service_status){
            media_btn.toggle();
        }

    }
    private void onclickmethodes(){
        media_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play_audio();
            }
        });
        info_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on the stored host context. Outside touches do not dismiss it, so it is
                // meant to be closed with its button.
                final Dialog dialog = new Dialog(context);

                dialog.setContentView(R.layout.dialogactivity);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setCanceledOnTouchOutside(false);
                Button button = (Button) dialog.findViewById(R.id.btn_dialog);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        facebook_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("fb://page/100000000000000"));
                PackageManager packageManager = getActivity().getPackageManager();
                // Counts only handlers that match with the default category, the ones an implicit
                // startActivity could pick for this link.
                List list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // no Facebook app installed: fall back to the web page
                if (list.size() == 0){
                    intent.setData(Uri.parse("https://www.facebook.com/pages/100000000000000"));
                }

                // The same intent is reused, so only its data differs between the app link and the
                // web page.
                startActivity(intent);
            }
        });
        instagram_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/exampleradio/")));
            }
        });
        youtube_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UC0000000000000000000000")));
            }
        });
        snap_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://snapchat.com/add/exampleradio")));
            }
        });
        twitter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleradio")));
            }
        });
    }



    /**
     * Branches on the shared flag. When stopped, it starts RadioService with START_PLAY set to
     * true and marks the state as playing. When playing, it stops the service and marks the state
     * as stopped. Both branches pass checkCurrent false, so the button flips once per tap.
     */
    private void play_audio(){
        if(!service_status){
            Intent i = new Intent(getActivity(),RadioService.class);
            i.putExtra(RadioService.START_PLAY,true);
            context.startService(i);
            media_toggle(true,false);
        }else{
            Intent i = new Intent(getActivity(),RadioService.class);
            context.stopService(i);
            media_toggle(false,false);
        }
    }

    /**
     * With checkCurrent false the button always flips; with true it flips only if the flag
     * currently says playing. For example, media_toggle(false, true) turns a playing button back
     * to stopped and leaves a stopped one alone. The flag is written after the flip, so the check
     * sees the old state.
     */
    public static void media_toggle(boolean service_status,boolean checkCurrent){
        if(checkCurrent){
            if(FragRadio.service_status){
                media_btn.toggle();
            }
        }else{
            media_btn.toggle();
        }
        FragRadio.service_status = service_status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



}
