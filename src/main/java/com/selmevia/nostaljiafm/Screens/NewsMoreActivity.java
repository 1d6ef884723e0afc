/*
 * Shows one post passed in the "news" Serializable extra. The "title" extra goes in the header as
 * plain text, the post's title and content are rendered from HTML, and its image loads through
 * Picasso with a placeholder. The back button finishes the activity; Utils.rotateView turns it 180
 * degrees when the language is Arabic.
 */
package com.selmevia.nostaljiafm.Screens;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmevia.nostaljiafm.Model.NewsModel;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.Utils;

/**
 * The whole article of the "news" extra, with the "title" extra in the header.
 */
public class NewsMoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_more);
        // The caller must put a NewsModel under "news"; without it, news is null and the lines
        // below throw.
        NewsModel news = (NewsModel) getIntent().getSerializableExtra("news");

        ((TextView) findViewById(R.id.tvHeader)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tvTitle)).setText(Html.fromHtml(news.getTitle()));
        ((TextView) findViewById(R.id.tvArticle)).setText(Html.fromHtml(news.getContent()));
        // Picasso is asked only for non-empty URLs; otherwise ivNews is left as it is.
        if (news.getImage() != null && !news.getImage().isEmpty()) {
            Picasso.get().load(news.getImage()).placeholder(R.drawable.ic_image_placeholder).into((ImageView) findViewById(R.id.ivNews));
        }

        View btnBack = findViewById(R.id.btnBack);
        Utils.rotateView(this, btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
