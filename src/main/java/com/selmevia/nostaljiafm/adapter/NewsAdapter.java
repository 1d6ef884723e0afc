/*
 * Shows a list of news items in a RecyclerView: an HTML title and excerpt, a date string, and an
 * optional image loaded with Picasso. Each row's more button opens NewsMoreActivity for the item
 * bound to that row. The adapter keeps the caller's list by reference, so edits to the list appear
 * only after the adapter is notified.
 */
package com.selmevia.nostaljiafm.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.selmevia.nostaljiafm.Model.NewsModel;
import com.selmevia.nostaljiafm.R;
import com.selmevia.nostaljiafm.Screens.NewsMoreActivity;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolderAdapter> {

    Context mContext;
    ArrayList<NewsModel> newsModels;

    public NewsAdapter(Context context, ArrayList<NewsModel> newsModels) {
        this.mContext = context;
        this.newsModels = newsModels;

    }

    @Override
    public NewsHolderAdapter onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new NewsHolderAdapter(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(NewsHolderAdapter newsHolderAdapter, final int i) {
        // Html.fromHtml renders tags and entities in the excerpt and title as styled text instead
        // of raw markup.
        newsHolderAdapter.tvArticle.setText(Html.fromHtml(newsModels.get(i).getExcerpt()));
        newsHolderAdapter.tvTitle.setText(Html.fromHtml(newsModels.get(i).getTitle()));
        // Every "T" in the date string is replaced by two spaces, so a value shaped like
        // "dayTtime" shows as "day  time".
        newsHolderAdapter.tvDate.setText(newsModels.get(i).getDate().replace("T", "  "));
        // With no image, a recycled row's earlier load is cancelled and its picture cleared.
        if (newsModels.get(i).getImage() != null && !newsModels.get(i).getImage().isEmpty()) {
            // The placeholder shows while Picasso fetches the image, and the load replaces any
            // earlier request on this view.
            Picasso.get().load(newsModels.get(i).getImage()).placeholder(R.drawable.ic_image_placeholder).into(newsHolderAdapter.ivNews);
        } else {
            Picasso.get().cancelRequest(newsHolderAdapter.ivNews);
            newsHolderAdapter.ivNews.setImageDrawable(null);
        }

        newsHolderAdapter.btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position captured at bind time selects the item, so the click opens the item
                // the row was last bound to.
                Intent intent = new Intent(mContext, NewsMoreActivity.class);
                intent.putExtra("news", newsModels.get(i));
                // The extra keyed "title" carries the item's date string.
                intent.putExtra("title", newsModels.get(i).getDate());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsModels.size();
    }


    /**
     * Caches the row's views once per holder so binding avoids repeated lookups.
     */
    public class NewsHolderAdapter extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvArticle;
        TextView tvDate;
        Button btnMore;
        ImageView ivNews;

        public NewsHolderAdapter(View itemView) {
            super(itemView);

            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvArticle = itemView.findViewById(R.id.tvArticle);
            tvDate = itemView.findViewById(R.id.tvDate);
            btnMore = itemView.findViewById(R.id.btnMore);
            ivNews = itemView.findViewById(R.id.ivNews);

        }
    }
}
