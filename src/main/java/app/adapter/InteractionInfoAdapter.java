/*
 * Builds the rows of an interaction's detail list, each pairing a title with a value, and wires
 * their taps to calls, contact verification and listener callbacks. getView uses the row title to
 * decide which views are shown: "Phone Number" rows show the number and a verify icon, while phone
 * and mobile rows show a normalised, tappable number. A tapped number is stored in the shared
 * phoneNumber field and then read by startCall, which dials it with the business number fetched
 * once in the constructor. applyContactStatus greys out and disables number views when the contact
 * is archived.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import app.helpers.CommonHelper;
import app.helpers.DialogHelper;
import app.helpers.PermissionHelper;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.voiceclientsdk.VoiceClient;

import java.util.ArrayList;
import java.util.List;

public final class InteractionInfoAdapter extends ArrayAdapter<InteractionInfo> {
    private List<InteractionInfo> interactions = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    CommonHelper phoneFormatter;
    private DialogHelper dialer;
    /**
     * May be null; rows then show no verify icon and the number views stay enabled.
     */
    private Contact contact;
    private InteractionInfoListener listener;
    /**
     * Shared by all rows: each getView writes its row's number here, and each dialling tap writes
     * its own row's number again just before startCall, so the number dialled is the tapped one
     * and not that of the last row drawn.
     */
    private String phoneNumber;
    PermissionHelper permissionHelper;
    private String businessNumber;

    public InteractionInfoAdapter(@NonNull Context context, ArrayList interactions, InteractionInfoListener listener, Contact contact) {
        super(context, R.layout.message_detail_info_item_view, interactions);
        this.context = context;
        this.listener = listener;
        this.contact = contact;
        this.phoneFormatter = new CommonHelper(context);
        this.dialer = new DialogHelper();
        Context adapterContext = this.context;
        // The context must be an Activity; any other Context throws ClassCastException here.
        Activity activity = (Activity) adapterContext;
        this.permissionHelper = new PermissionHelper(activity);
        this.interactions = interactions;
        this.inflater = (LayoutInflater) adapterContext.getSystemService("layout_inflater");
        // If the business number cannot be fetched, the field stays null and is passed as null to
        // placeCall.
        try {
            this.businessNumber = VoiceClient.getInstance().getUserJson(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dials phoneNumber, the tapped row's number. It only proceeds when the CALL_PHONE permission
     * check returns true.
     */
    static void startCall(InteractionInfoAdapter interactionInfoAdapter) {
        Log.d("MessageDetailInfoAdapter", "Business line number list " + interactionInfoAdapter.businessNumber);
        // When requestPermission returns false, this call dials nothing.
        if (interactionInfoAdapter.permissionHelper.requestPermission(1007, "android.permission.CALL_PHONE")) {
            Context adapterContext = interactionInfoAdapter.context;
            String businessNumber = interactionInfoAdapter.businessNumber;
            String custNumber = interactionInfoAdapter.phoneNumber;


            DialogHelper.placeCall(adapterContext, businessNumber, custNumber);
        }
    }


    /**
     * Disables the view and drops it to 40% opacity when the contact's status equals the archived
     * string; with no contact, or any other status, the view is enabled at full opacity.
     */
    private void applyContactStatus(LatoTextView textView) {
        if (contact == null || !contact.getStatus().equals(context.getString(R.string.conversation_contact_archived_lc))) {
            textView.setEnabled(true);
            textView.setAlpha(1.0f);
        } else {
            textView.setEnabled(false);
            textView.setAlpha(0.4f);
        }
    }

    @Override
    public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        final InteractionInfo interactionInfo = this.interactions.get(position);
        // Inflates only when no recycled row is offered; the visibilities and listeners below are
        // set on every path, so a recycled row does not keep another row's state.
        if (view == null) {
            view = this.inflater.inflate(R.layout.message_detail_info_item_view, null);
        }
        final LatoTextView titleView = (LatoTextView) view.findViewById(R.id.message_detail_info_title);
        final LatoTextView valueView = (LatoTextView) view.findViewById(R.id.message_detail_info_value);
        final LatoTextView numberView = (LatoTextView) view.findViewById(R.id.message_detail_info_number);
        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.verify_layout);
        final AppCompatImageView imageView = (AppCompatImageView) relativeLayout.findViewById(R.id.verify_icon);
        final ProgressBar progressBar = (ProgressBar) relativeLayout.findViewById(R.id.progressBar);
        titleView.setText(interactionInfo.getTitle());
        // The spinner is hidden on every bind, which also ends a spinner left from an earlier
        // verification tap; the icon shows the verified or unverified state only when a contact
        // exists.
        if (contact == null) {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (contact.getContactIsVerifiedOrNot()) {
                imageView.setImageResource(R.drawable.ic_verify_done);
            } else {
                imageView.setImageResource(R.drawable.ic_verify);
            }
        }
        // Exact title match ignoring case; these rows show the number and the verify layout, and
        // their value view is hidden further down.
        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(interactionInfo.getNumber());
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            numberView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        }
        // Phone and mobile rows show the value in blue, normalised by CommonHelper; if normalising
        // throws, the trimmed raw value is shown instead.
        if (titleView.getText().toString().equalsIgnoreCase("phone") || titleView.getText().toString().equalsIgnoreCase("mobile")) {
            valueView.setTextColor(ContextCompat.getColor(this.context, R.color.general_text_color_blue));
            try {
                String value = interactionInfo.getValue();
                Context adapterContext = this.context;
                valueView.setText(CommonHelper.normalizePhone(adapterContext, value));
            } catch (Exception e) {
                e.printStackTrace();
                valueView.setText(interactionInfo.getValue().trim());
            }
            applyContactStatus(valueView);
        } else {
            valueView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
            valueView.setText(interactionInfo.getValue().trim());
            if (titleView.getText().equals("Number Dialed")) {
                applyContactStatus(valueView);
            }
        }
        // Applied to the number view for every row, whatever its title.
        applyContactStatus(numberView);
        try {
            this.phoneNumber = interactionInfo.getNumber();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Checked after formatting, so a value that is empty or trims to nothing shows the
        // placeholder.
        if (valueView.getText().toString().isEmpty()) {
            valueView.setText("Not Provided");
        }
        valueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only phone, mobile and Number Dialed titles dial; taps on other values do
                // nothing.
                if (titleView.getText().toString().equalsIgnoreCase("phone") || titleView.getText().toString().equalsIgnoreCase("mobile") || titleView.getText().toString().equalsIgnoreCase("Number Dialed")) {
                    InteractionInfoAdapter.this.phoneNumber = interactionInfo.getNumber();
                    InteractionInfoAdapter.startCall(InteractionInfoAdapter.this);
                }
            }
        });

        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            valueView.setVisibility(View.GONE);
        } else {
            valueView.setVisibility(View.VISIBLE);
        }
        numberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InteractionInfoAdapter.this.listener.onNumberClicked();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                InteractionInfoAdapter interactionInfoAdapter = InteractionInfoAdapter.this;
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) interactionInfoAdapter.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Verification needs a connected active network; otherwise a toast is shown and
                // the icon stays. The icon is visible only when contact is non-null, so contact is
                // set whenever this runs.
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                    // The icon gives way to the spinner until the row is drawn again, and the
                    // listener receives the contact's current verified flag.
                    imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    InteractionInfoListener interactionInfoListener = interactionInfoAdapter.listener;
                    interactionInfo.getInteractionId();
                    interactionInfoListener.onVerifyRequested(interactionInfoAdapter.contact.getContactIsVerifiedOrNot());
                    return;
                }
                Context adapterContext = interactionInfoAdapter.context;
                DialogHelper.showToast(adapterContext, "There is no internet connection");
            }
        });
        numberView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Always reports false and consumes the long press.
                InteractionInfoAdapter.this.listener.onDetailLongClick(false);
                return true;
            }
        });
        return view;
    }

    /**
     * Callbacks from row actions: a long press on the number, a tap on the number, and a
     * verification request carrying the contact's current verified state.
     */
    public interface InteractionInfoListener {
        void onDetailLongClick(boolean z);

        void onNumberClicked();

        void onVerifyRequested(boolean z);
    }
}
