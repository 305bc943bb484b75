/*
 * Lets the user invite phone contacts by SMS toward a goal of five distinct invited numbers.
 * onCreate loads the device's phone contacts and the numbers already invited, then builds a
 * searchable list. Tapping invite opens the SMS app and remembers that number in selectedPhone. On
 * the next resume, addInvite counts the number once, saves it through DataManager and updates the
 * counter and progress bar. At five numbers it posts an InviteCompletedEvent, closes this screen
 * and opens InviteFriendAwardActivity.
 */
package com.prilaren.instories.acitivity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prilaren.instories.R;
import com.prilaren.instories.acitivity.adapter.ContactListAdapter;
import com.prilaren.instories.configmodel.ContactModel;
import com.prilaren.instories.event.InviteCompletedEvent;
import com.prilaren.instories.manager.Analytics;
import com.prilaren.instories.manager.DataManager;
import com.prilaren.instories.util.InputMethodUtils;
import com.prilaren.instories.util.ToastUtils;
import com.prilaren.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class InviteFriendActivity extends AppCompatActivity {
    /**
     * Raw column names of the contacts phone table; "data1" is the column that holds the phone
     * number there.
     */
    private static final String PHOTO_THUMB_URI_COLUMN = "photo_thumb_uri";
    private static final String DATA_COLUMN = "data1";
    private static final String DISPLAY_NAME_COLUMN = "display_name";

    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.friend_list)
    RecyclerView contactList;
    @BindView(R.id.cancel_btn)
    TextView cancelBtn;
    @BindView(R.id.search_edit)
    EditText searchEdit;
    @BindView(R.id.clear_btn)
    ImageView clearBtn;
    @BindView(R.id.line_view)
    View lineView;
    @BindView(R.id.invite_count)
    TextView inviteCount;
    @BindView(R.id.invite_progress_bar)
    ProgressBar inviteProgressBar;
    private Unbinder unbinder;

    /**
     * contacts keeps every loaded contact. filteredContacts is reused for each search, cleared and
     * refilled.
     */
    private List<ContactModel> contacts = new ArrayList<>();
    private List<ContactModel> filteredContacts = new ArrayList<>();

    private ContactListAdapter adapter;

    /**
     * Number whose SMS invite was opened last. It is set on invite, used by addInvite on the next
     * resume, then reset to empty.
     */
    private String selectedPhone;

    /**
     * A Set, so one number is never counted twice; the same instance is also handed to
     * ContactListAdapter.
     */
    private Set<String> invitedPhones = new HashSet<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        unbinder=ButterKnife.bind(this);
        // loadContacts must run before setupViews, which builds the adapter from contacts and the
        // counter from invitedPhones.
        loadContacts();
        setupViews();

        DataManager.getInstance().setUserEnterInviteFriend();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(unbinder!=null){
            unbinder.unbind();
        }
    }

    private void setImmersiveMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else {//for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void loadContacts(){
        // Queries every phone data row with no selection or sort order; a contact with several
        // numbers gives one row, and so one ContactModel, per number.
        Cursor phone = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{PHOTO_THUMB_URI_COLUMN, DATA_COLUMN, DISPLAY_NAME_COLUMN}, null, null, null);

        while (phone != null && phone.moveToNext()){
            ContactModel contactModel =new ContactModel();
            contactModel.avatar=phone.getString(phone.getColumnIndex(PHOTO_THUMB_URI_COLUMN));
            contactModel.name = phone.getString(phone.getColumnIndex(DISPLAY_NAME_COLUMN));
            // Spaces are stripped, e.g. "555 123 4567" becomes "5551234567", so digits searched
            // without spaces still match.
            contactModel.phoneNum= phone.getString(phone.getColumnIndex(DATA_COLUMN)).replace(" ", "");
            contacts.add(contactModel);
        }
        if (phone != null) {
            phone.close();
        }

        // Numbers saved earlier are merged in, so progress survives leaving and reopening the
        // screen.
        invitedPhones.addAll(DataManager.getInstance().getInvitedPhoneNumbers());
    }

    private void setupViews(){
        clearBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);
        lineView.setVisibility(View.INVISIBLE);

        // With 3 invited numbers the label reads "3/5" and the bar gets (3/5.0F)*100 = 60;
        // dividing by a float avoids integer division truncating 3/5 to 0.
        inviteCount.setText(String.format("%s/%s", invitedPhones.size(), 5));
        inviteProgressBar.setProgress((int)((invitedPhones.size() / 5.0F) * 100));

        adapter = new ContactListAdapter(this, contacts, invitedPhones);
        adapter.setOnInviteListener(new ContactListAdapter.OnInviteListener() {
            @Override
            public void onInvite(ContactModel contact) {
                Analytics.logEvent("邀请活动_邀请成功率_发送邀请");

                Analytics.logEvent("邀请活动_邀请成功率_邀请成功");
                // The SMS app opens first and the number is only stored; it counts as invited when
                // onResume later calls addInvite.
                sendSms(contact.phoneNum);
                selectedPhone=contact.phoneNum;
            }
        });
        contactList.setLayoutManager(new LinearLayoutManager(this));
        contactList.setAdapter(adapter);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with empty text, which hides the cancel
                // button and line but leaves the list alone, so the full list is set back here.
                searchEdit.setText("");

                InputMethodUtils.hideKeyboard(searchEdit, AppContextHolder.context);

                if(adapter!=null){
                    adapter.setDatas(contacts);
                }
                contactList.smoothScrollToPosition(0);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text=s.toString();
                // The cancel button and divider line are shown only while the search field has
                // text.
                if(TextUtils.isEmpty(text)){
                    cancelBtn.setVisibility(View.INVISIBLE);
                    lineView.setVisibility(View.INVISIBLE);
                }else{
                    cancelBtn.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }
                filterContacts(text);
            }
        });
    }

    private void filterContacts(String text){
        // Empty text leaves the adapter showing whatever list it last had.
        if(TextUtils.isEmpty(text)){
            return;
        }

        String where=text.toLowerCase();
        filteredContacts.clear();
        for(ContactModel contact: contacts){
            // Matches if the name contains the query or the query contains the name, both
            // lowercased, e.g. "anna k" matches a contact named "Anna"; only if the name fails is
            // the phone number tested the same way.
            if(!TextUtils.isEmpty(contact.name) && (contact.name.toLowerCase().contains(where) || where.contains(contact.name.toLowerCase()))){
                filteredContacts.add(contact);
            }else if(!TextUtils.isEmpty(contact.phoneNum) && (contact.phoneNum.toLowerCase().contains(where)||where.contains(contact.phoneNum.toLowerCase()))){
                filteredContacts.add(contact);
            }
        }
        if(adapter!=null){
            adapter.setDatas(filteredContacts);
        }
    }

    /**
     * Opens an SMS compose screen with the number and DataManager's invite text prefilled. Any
     * exception while starting it, such as no app to handle it, ends in a toast rather than a
     * crash.
     */
    private void sendSms(String phone) {
        try{
            Uri uri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.putExtra("address", phone);
            //预填写短信内容
            it.putExtra("sms_body", DataManager.getInstance().getInviteSmsMessage());
            it.setType("vnd.android-dir/mms-sms");
            startActivity(it);
        }catch (Exception e){
            ToastUtils.showToast("Your device not support.");
        }
    }

    /**
     * Counts selectedPhone only if it is non-empty and not yet in invitedPhones, so repeated
     * invites to one number leave the count unchanged.
     */
    public void addInvite(){
        if(!TextUtils.isEmpty(selectedPhone)){
            if(!invitedPhones.contains(selectedPhone)){
                invitedPhones.add(selectedPhone);
                DataManager.getInstance().addInvitedPhoneNumber(selectedPhone);
                inviteProgressBar.setProgress((int)((invitedPhones.size() / 5.0F) * 100));
                inviteCount.setText(String.format("%s/%s", invitedPhones.size(), 5));

                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }

                // Uses >= rather than ==, so the award step still runs if more than five numbers
                // are stored.
                if(invitedPhones.size()>=5){
                    Analytics.logEvent("邀请活动_邀请成功率_完成邀请");
                    EventBus.getDefault().post(new InviteCompletedEvent());
                    finish();
                    Intent intent=new Intent(InviteFriendActivity.this, InviteFriendAwardActivity.class);
                    startActivity(intent);
                }
            }
        }

        // Reset on every path, so a later resume does not count the same invite again.
        selectedPhone="";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hidden bars are set again each time the screen comes back to the foreground, such as
        // after the SMS app.
        setImmersiveMode();

        // A non-empty selectedPhone means an invite was opened before this resume.
        if(!TextUtils.isEmpty(selectedPhone)){
            addInvite();
        }
    }
}
