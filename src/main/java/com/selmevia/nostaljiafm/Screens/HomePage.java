package com.selmevia.nostaljiafm.Screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.selmevia.nostaljiafm.Firebase.ChatActivity;
import com.selmevia.nostaljiafm.Fragments.FragNews;
import com.selmevia.nostaljiafm.Fragments.FragRadio;
import com.selmevia.nostaljiafm.R;

/**
 * The launcher: news (page 0), the radio (page 1, shown first) and the chat (page 2). Selecting
 * the chat page opens ChatActivity and puts the pager back on the radio.
 */
public class HomePage extends AppCompatActivity {

    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                if (i == 0)
                    return FragNews.newInstance();
                // The chat page is empty: selecting it opens ChatActivity.
                return i == 1 ? FragRadio.newInstance() : new Fragment();
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 2) {
                    startActivity(new Intent(HomePage.this, ChatActivity.class));
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }
}
