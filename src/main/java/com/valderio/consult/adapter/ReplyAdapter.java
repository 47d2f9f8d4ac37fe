/*
 * Binds each ReplayModel in the inherited list to an item_reply row. Recycled row views are reused
 * through a holder stored in the view's tag, so each row's two TextViews are looked up only once.
 */
package com.valderio.consult.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valderio.consult.R;
import com.valderio.consult.model.ReplayModel;

import java.util.ArrayList;

public class ReplyAdapter extends TedoBaseAdapter {

    public ReplyAdapter(Context context, ArrayList<ReplayModel> list) {
        super(context, list);
    }

    @Override
    public View getItemView(int pos, View v, ViewGroup p) {
        ViewHoder holder = null;
        ReplayModel replayModel = (ReplayModel) list.get(pos);
        // A null v means there is no recycled row, so a new one is inflated, its TextViews are
        // cached in a new holder, and the holder is stored as the tag. Otherwise the tag from an
        // earlier inflate is cast back, so v must be a row built by this method.
        if (v == null) {
            holder = new ViewHoder();
            v = mInflate.inflate(R.layout.item_reply, null);
            holder.name = (TextView) v.findViewById(R.id.replyName);
            holder.content = (TextView) v.findViewById(R.id.replyContent);
            v.setTag(holder);
        } else {
            holder = (ViewHoder) v.getTag();
        }

        // The sender name is set when from_name is non-null and cleared otherwise. It is shown with the "@回复"
        // suffix appended.
        if (replayModel.getFrom_name() != null) {
            holder.name.setText(replayModel.getFrom_name() + "@回复");
        } else {
            holder.name.setText("");
        }
        // The content is set on every call, so a recycled row never keeps the previous item's
        // text.
        holder.content.setText(replayModel.getContent());

        return v;
    }

    private static class ViewHoder {
        private TextView name, content;
    }

}
