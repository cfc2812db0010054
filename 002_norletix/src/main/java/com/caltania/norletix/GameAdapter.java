/*
 * Shows a list of GameModel entries as cards in a list-style view, each with a cover image, a
 * title, an engine label and play and configure buttons. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag and fills that holder from the model at the given position. It
 * sends taps to the OnGameClickListener given at construction: the play button calls onPlay, and
 * both the configure button and the card itself call onDetail. The adapter keeps the caller's list
 * reference, so the count and the positions follow whatever that list holds when the view asks.
 */
package com.caltania.norletix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltania.R;

import java.io.File;
import java.util.List;

public class GameAdapter extends BaseAdapter {
    private final Context context;
    private final List<GameModel> games;
    private final OnGameClickListener listener;
    private final LayoutInflater inflater;

    /**
     * Callbacks receive the GameModel bound to the tapped card; the listener may be null, and then
     * taps do nothing.
     */
    public interface OnGameClickListener {
        void onPlay(GameModel game);
        void onDetail(GameModel game);
    }

    public GameAdapter(Context context, List<GameModel> games, OnGameClickListener listener) {
        this.context = context;
        this.games = games;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() { return games.size(); }

    @Override
    public Object getItem(int position) { return games.get(position); }

    /**
     * The id is just the position, so an item's id changes when items before it are inserted or
     * removed.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once into a holder; recycled rows read that holder back from the
        // tag, which works only because every row is created in this branch.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_game_card, parent, false);
            holder = new ViewHolder();
            holder.ivCover = convertView.findViewById(R.id.ivGameCover);
            holder.tvTitle = convertView.findViewById(R.id.tvGameTitle);
            holder.tvEngine = convertView.findViewById(R.id.tvEngineBadge);
            holder.btnPlay = convertView.findViewById(R.id.btnCardPlay);
            holder.btnConfig = convertView.findViewById(R.id.btnCardConfig);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The final local is captured by the click handlers below; the handlers are replaced on
        // every bind, so a recycled card never fires for the game it showed before.
        final GameModel game = games.get(position);
        holder.tvTitle.setText(game.title);
        holder.tvEngine.setText(game.engine);

        // Every path sets the image: a null or empty path, a missing file, a null decode result or
        // an exception all fall back to the launcher icon, so a recycled card never keeps the
        // previous game's cover.
        if (game.coverPath != null && !game.coverPath.isEmpty()) {
            File coverFile = new File(game.coverPath);
            if (coverFile.exists()) {
                try {
                    Bitmap bmp = BitmapFactory.decodeFile(game.coverPath);
                    if (bmp != null) {
                        holder.ivCover.setImageBitmap(bmp);
                    } else {
                        holder.ivCover.setImageResource(R.drawable.ic_launcher);
                    }
                } catch (Exception e) {
                    holder.ivCover.setImageResource(R.drawable.ic_launcher);
                }
            } else {
                holder.ivCover.setImageResource(R.drawable.ic_launcher);
            }
        } else {
            holder.ivCover.setImageResource(R.drawable.ic_launcher);
        }

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPlay(game);
            }
        });

        holder.btnConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDetail(game);
            }
        });

        // A tap anywhere else on the card triggers the same detail action as the configure button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onDetail(game);
            }
        });

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated.
     */
    private static class ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvEngine;
        Button btnPlay;
        Button btnConfig;
    }
}
