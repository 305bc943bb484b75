/*
 * Lists contacts with an avatar, name and number, and shows an invite button for each contact
 * whose number is not in invitedPhones; numbers already in the set show an invited flag instead.
 * Tapping invite passes that row's ContactModel to OnInviteListener, found through the position
 * stored as the button's tag at bind time. setDatas swaps the list and rebinds every row.
 */
package com.prilaren.instories.acitivity.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prilaren.instories.R;
import com.prilaren.instories.configmodel.ContactModel;
import com.prilaren.instories.widget.GlideCircleTransform;

import java.util.List;
import java.util.Set;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ContactViewHolder> {

    private List<ContactModel> contacts;

    private Context context;

    private RequestOptions avatarOptions;

    /**
     * Phone numbers matched exactly against ContactModel.phoneNum; must be non-null, since bind
     * calls contains on it.
     */
    private Set<String> invitedPhones;

    private OnInviteListener listener;

    public ContactListAdapter(Context context, List<ContactModel> contacts, Set<String> invitedPhones) {
        this.context = context;
        this.contacts = contacts;
        this.invitedPhones = invitedPhones;
        // Built once and reused for every avatar: center-crop, then the circular transform.
        avatarOptions = new RequestOptions().centerCrop().transform(new GlideCircleTransform(context));
    }
    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        holder.itemView.setTag(position);
        holder.bind(contacts.get(position), position);
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // contacts must be non-null here.
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_contact_friend_view;
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatarView;
        private TextView nameView;
        private TextView numberView;
        private TextView inviteButton;
        private ImageView invitedFlag;


        public ContactViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.friend_avatar);
            nameView = itemView.findViewById(R.id.friend_name);
            numberView = itemView.findViewById(R.id.friend_number);
            inviteButton = itemView.findViewById(R.id.invite_btn);
            invitedFlag = itemView.findViewById(R.id.invited_flag);
        }

        public void bind(ContactModel item, int position) {
            // The tag holds the bind position so the shared onClick can find the contact; each
            // rebind updates it as rows move.
            inviteButton.setTag(position);
            inviteButton.setOnClickListener(this);

            // A non-empty avatar string is parsed as a Uri. A null or empty one falls back to the
            // default drawable, which is loaded without the circular options.
            if (avatarOptions != null && !TextUtils.isEmpty(item.avatar)) {

                Glide.with(context)
                        .load(Uri.parse(item.avatar))
                        .apply(avatarOptions)
                        .into(avatarView);
            }else{
                Glide.with(context).load(context.getResources().getDrawable(R.drawable.icon_user_profile_photo_def)).into(avatarView);
            }

            nameView.setText(item.name);
            numberView.setText(item.phoneNum);

            // Both branches set both views, so a recycled row never keeps the previous contact's
            // invite state.
            if (invitedPhones.contains(item.phoneNum)) {
                inviteButton.setVisibility(View.INVISIBLE);
                invitedFlag.setVisibility(View.VISIBLE);
            }else {
                inviteButton.setVisibility(View.VISIBLE);
                invitedFlag.setVisibility(View.INVISIBLE);
            }
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.invite_btn) {
                int position = (int) v.getTag();
                if (listener != null) {
                    listener.onInvite(contacts.get(position));
                }
            }
        }
    }

    public void setOnInviteListener(OnInviteListener listener) {
        this.listener = listener;
    }

    public interface OnInviteListener {
        void onInvite(ContactModel item);
    }

    /**
     * Replaces the list and rebinds every row; invitedPhones is unchanged.
     */
    public void setDatas(List<ContactModel> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }
}
