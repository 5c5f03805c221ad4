/*
 * Binds FeedJDO entries into feed rows, choosing between call/chat/SMS, challenge and
 * status-update styling by action type and API key. It then fills in the time, source icon, cheer
 * count and up to three attachment thumbnails. The constructor opens encrypted preferences, whose
 * stored API key picks the challenge rows, and creates a FeedMentionListener so that mention taps
 * in formatted text reach showMentionProfile. Link previews come from a caller-supplied map keyed
 * by the preview URL string. Taps are handed to UserActivityClickListener, UrlPreviewClickListener
 * and FeedLinkClickListener, each built during bind. When the host activity is
 * ViewProfileActivity, rows use another layout and the source and cheer views are not filled.
 */
package app.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.NavigationToolbar;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ContactMethodDatabase;
import com.dalsanix.anywhereworks.database.ContactTable;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.FeedJDO;
import com.dalsanix.anywhereworks.object.PreviewJDO;

import app.helpers.AnalyticsTracker;
import app.helpers.ChatTypingHelper;
import app.helpers.CommonHelper;
import app.helpers.EncryptedPrefsStore;
import app.helpers.PreferenceHelper;
import app.helpers.TimeHelper;
import app.ui.StatusFragment;
import images.ImageUrlBuilder;
import listeners.ChatMessageListener;
import callbacks.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class FeedsAdapter extends RecyclerView.Adapter {


    /**
     * Held by reference; getItemCount and onBindViewHolder read the caller's list directly.
     */
    ArrayList<FeedJDO> feeds;
    Activity activity;
    /**
     * UserActivityClickListener reads this field directly and casts it to UserActivityFragment.
     */
    ItemClickListener listener;
    private TimeHelper durationFormatter;
    ChatTypingHelper highlighter;
    /**
     * One debounce timestamp for the whole adapter, written only by showMentionProfile. Starting
     * at 0 lets the first tap through.
     */
    long lastClickTime = 0;
    String tag = "FeedsAdapter";
    ChatMessageListener mentionListener;
    /**
     * A missing entry makes bind load a fallback drawable and show the raw URL as the preview
     * title.
     */
    Map<String, PreviewJDO> previews;
    /**
     * Opened once in the constructor. Both bind branches that compare the stored API key read it.
     */
    SharedPreferences prefs;

    public FeedsAdapter(Activity activity, ArrayList feedList, HashMap previews, ItemClickListener listener) {
        this.activity = activity;
        this.feeds = feedList;
        this.listener = listener;
        this.durationFormatter = new TimeHelper(activity);
        this.highlighter = new ChatTypingHelper();
        // Passing this lets taps on mention spans call back into showMentionProfile with this
        // adapter.
        this.mentionListener = new FeedMentionListener(this);
        new ContactMethodDatabase(this.activity);
        new ContactTable(this.activity);
        new CommonHelper();
        this.previews = previews;
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .circleCrop()
                .placeholder(2131231734)
                .error(2131231734);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        EncryptedPrefsStore storage = new EncryptedPrefsStore(activity);
        // Storage is opened here, before any bind, because onBindViewHolder reads prefs for every
        // row.
        prefs = storage.openEncryptedPrefs();

    }

    /**
     * Opens the profile of a user mentioned in a feed. lastClickTime is shared by every row, so
     * the one-second window also blocks a tap on a different mention.
     */
    static void showMentionProfile(FeedsAdapter adapter, String id, String name) {
        // Example: with lastClickTime 10000, a tap at 10900 is ignored because the gap is 900,
        // while a tap at 11000 passes because the gap reaches 1000.
        long time = System.currentTimeMillis();
        // ignore repeated taps within one second
        if (time - adapter.lastClickTime >= 1000) {
            // The analytics event is logged only for taps that pass the debounce.
            AnalyticsTracker.getInstance(adapter.activity).logEvent("View Profile", "Feed Mention", "");
            CommonHelper.openMentionTarget(adapter.activity, "mention", id, "StatusFragment", null);
            // The clock is read again after opening, so the window starts when the open call
            // returns.
            adapter.lastClickTime = System.currentTimeMillis();
        }
    }

    @Override
    public final int getItemCount() {
        return feeds.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
        FeedJDO feed = feeds.get(position);
        Contact contact = feed.getUserJdo();
        PreviewJDO preview;
        // "chat" and "call" must match exactly, while the other five types match ignoring case.
        // The action type must be non-null, since equals is called on it.
        if (feed.getActionType().equals("chat") || feed.getActionType().equals("call") ||
                feed.getActionType().equalsIgnoreCase("MissedCall") || feed.getActionType().equalsIgnoreCase("OutboundCall") ||
                feed.getActionType().equalsIgnoreCase("InboundCall") || feed.getActionType().equalsIgnoreCase("sms_inbound") ||
                feed.getActionType().equalsIgnoreCase("sms_outbound")) {
            // LinkMovementMethod makes the clickable mention spans produced by formatContent
            // respond to taps.
            feedViewHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
            String content = feed.getContent();
            if (!android.text.TextUtils.isEmpty(content)) {
                // collapse whitespace runs into single spaces and trim
                int length = content.length();
                // Each input char writes at most one output char, so a buffer of the input length
                // cannot overflow.
                char[] normalized = new char[length];
                boolean onlyWhitespace = true;
                int whitespaceRun = 0;
                int normalizedLength = 0;
                for (int index = 0; index < length; index++) {
                    char ch = content.charAt(index);
                    if (Character.isWhitespace(ch)) {
                        // No space is written before the first visible char, which removes leading
                        // whitespace.
                        if (whitespaceRun == 0 && !onlyWhitespace) {
                            normalized[normalizedLength++] = ' ';
                        }
                        whitespaceRun++;
                    } else {
                        normalized[normalizedLength++] = ch == '\u00a0' ? ' ' : ch;
                        onlyWhitespace = false;
                        whitespaceRun = 0;
                    }
                }
                // Input that is all whitespace becomes "", so no single stray space is shown.
                if (onlyWhitespace) {
                    content = "";
                } else {
                    // When the input ends in whitespace, the space written for that final run is
                    // removed by taking one char less.
                    content = new String(normalized, 0, normalizedLength - (whitespaceRun > 0 ? 1 : 0)).trim();
                }
            }
            // Call types below may replace this text with their own label.
            feedViewHolder.title.setText(highlighter.formatContent(activity, content, mentionListener));
            // These views are hidden on every bind because a recycled holder may have come from a
            // challenge or status-update row.
            feedViewHolder.newFeedLayout.setVisibility(View.GONE);
            feedViewHolder.previewImage.setVisibility(View.GONE);
            feedViewHolder.previewContainer.setVisibility(View.GONE);
            // Lowercasing with Locale.ROOT keeps matching independent of the device locale, so
            // "MissedCall" becomes "missedcall".
            switch (feed.getActionType().toLowerCase(java.util.Locale.ROOT)) {
                case "chat":
                    feedViewHolder.typeIcon.setImageResource(2131231521);
                    break;
                case "missedcall":
                    feedViewHolder.typeIcon.setImageResource(2131231676);
                    feedViewHolder.title.setText("Missed call");
                    break;
                case "outboundcall":
                    feedViewHolder.typeIcon.setImageResource(2131231713);
                    // Without a duration, the title keeps the normalized content set above.
                    if (feed.getDuration() != null) {
                        feedViewHolder.title.setText("Outgoing call \u2027 " + durationFormatter.formatDuration(feed.getDuration()));
                    }
                    break;
                case "inboundcall":
                    feedViewHolder.typeIcon.setImageResource(2131231625);
                    if (feed.getDuration() != null) {
                        feedViewHolder.title.setText("Incoming call \u2027 " + durationFormatter.formatDuration(feed.getDuration()));
                    }
                    break;
                case "call":
                    feedViewHolder.typeIcon.setImageResource(2131231844);
                    break;
                // Both SMS directions use the same icon.
                case "sms_outbound" : {
                    feedViewHolder.typeIcon.setImageResource(2131232077);
                    break;
                }
                case "sms_inbound" : {
                    feedViewHolder.typeIcon.setImageResource(2131232077);
                    break;
                }
            }
            // Rebuilt on each bind, so the listener reads the holder's current adapter position
            // when tapped.
            feedViewHolder.actionLayout.setOnClickListener(new UserActivityClickListener(this, feedViewHolder));
        } else if (feed.getApiKey() != null && feed.getApiKey().equals(prefs.getString("ADAPTIVEYOU_API_KEY", ""))) {
            // This branch requires a non-null preview URL, because equals is called on it without
            // a null check.
            feedViewHolder.previewContainer.setVisibility(View.VISIBLE);
            if (!feed.getUrlPreview().equals("")) {
                preview = previews.get(feed.getUrlPreview());
                // With no fetched preview, the fallback drawable id is loaded. Otherwise the
                // preview's image is loaded.
                com.bumptech.glide.Glide.with(activity)
                        .load(preview == null ? Integer.valueOf(2131232140) : preview.getImage())
                        .into(feedViewHolder.previewImage);
                // The raw URL stands in as the title until a preview exists.
                feedViewHolder.previewTitle.setText(preview == null ? feed.getUrlPreview() : preview.getTitle());
                feedViewHolder.previewContainer.setOnClickListener(new UrlPreviewClickListener(feed, feedViewHolder));
            } else {
                // An empty URL hides the preview container that was just made visible.
                feedViewHolder.previewContainer.setVisibility(View.GONE);
            }
            feedViewHolder.newFeedLayout.setVisibility(View.GONE);
            feedViewHolder.title.setText("AdaptiveU Challenge Completed");
            feedViewHolder.typeIcon.setImageResource(2131231650);
            // previewImage is set visible even when its container is hidden for an empty URL.
            feedViewHolder.previewImage.setVisibility(View.VISIBLE);
        } else if (feed.getActionType().equals("new_feed") || feed.getActionType().equals("new-feed")) {
            // Both the "new_feed" and "new-feed" spellings reach this branch.
            Log.i(tag, "VIEW TITLE URL JDO new feed");
            feedViewHolder.newFeedLayout.setVisibility(View.VISIBLE);
            feedViewHolder.previewContainer.setVisibility(View.GONE);
            feedViewHolder.previewImage.setVisibility(View.GONE);
            feedViewHolder.title.setText("Status update");
            // Unlike the challenge branch, a null or blank URL is allowed here and simply hides
            // the thumbnail.
            if (feed.getUrlPreview() != null && !feed.getUrlPreview().trim().equalsIgnoreCase("")) {
                feedViewHolder.previewThumb.setVisibility(View.VISIBLE);
                preview = this.previews.get(feed.getUrlPreview());
                com.bumptech.glide.Glide.with(activity)
                        .load(preview == null ? Integer.valueOf(2131232140) : preview.getImage())
                        .into(feedViewHolder.previewThumb);
            } else {
                feedViewHolder.previewThumb.setVisibility(View.GONE);
            }
            // Tapping the whole feed layout opens the preview URL through FeedLinkClickListener.
            feedViewHolder.newFeedLayout.setOnClickListener(new FeedLinkClickListener(feed, feedViewHolder));
            feedViewHolder.typeIcon.setImageResource(2131231834);
            feedViewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());
            // Content here is not whitespace-normalized, unlike the call/chat text above.
            feedViewHolder.content.setText(highlighter.formatContent(activity, feed.getContent(), mentionListener));
            feedViewHolder.content.setTextColor(ContextCompat.getColor(activity, 2131100508));
        }
        Calendar dueCal = Calendar.getInstance();
        Date due = new Date(durationFormatter.getServerTime());
        dueCal.setTime(due);
        dueCal.set(Calendar.HOUR_OF_DAY, 0);
        dueCal.set(Calendar.MINUTE, 0);
        dueCal.set(Calendar.SECOND, 0);
        dueCal.set(Calendar.MILLISECOND, 0);
        Calendar currentCal = Calendar.getInstance();
        Date date = new Date(durationFormatter.getServerTime());
        currentCal.setTime(date);
        // Uses the default locale and time zone. A createdAt of 14:05 local time gives "2:05 PM",
        // and the replace step turns any lowercase "am" or "pm" output into upper case.
        String timeStr = new SimpleDateFormat("h:mm a").format(new Date(feed.getCreatedAt()));
        timeStr = timeStr.replace("am", "AM").replace("pm", "PM");
        feedViewHolder.time.setText(timeStr);
        if (!(activity instanceof ViewProfileActivity)) {
            // This comparison ignores case, while the challenge branch above uses exact equals.
            if (prefs.getString("ADAPTIVEYOU_API_KEY", "").equalsIgnoreCase(feed.getApiKey())) {
                feedViewHolder.sourceIcon.setImageResource(2131231650);
            } else {
                feedViewHolder.sourceIcon.setImageResource(2131755010);
            }
        }
        // getCheeredList must be non-null. With 3 ids the count reads "3", and the icon depends on
        // whether the signed-in id is one of them.
        int count = feed.getCheeredList().size();
        if (!(activity instanceof ViewProfileActivity)) {
            if (count > 0) {
                feedViewHolder.cheerCount.setText("" + count);
                // The filled icon shows when the signed-in user's id is in the cheered list.
                feedViewHolder.cheerIcon.setImageResource(feed.getCheeredList().contains(new PreferenceHelper(activity).getPreferences().getString("id", "")) ? 2131231655 : 2131231654);
            } else {
                // With no cheers the count is blank and the unfilled icon is used.
                feedViewHolder.cheerCount.setText("");
                feedViewHolder.cheerIcon.setImageResource(2131231654);
            }
        }

        // Must be non-null, because isEmpty is called directly on it.
        ArrayList<FeedsAttachmentJDO> attachments = feed.getAttachmentLinksList();
        if (!attachments.isEmpty()) {
            feedViewHolder.attachmentsLayout.setVisibility(View.VISIBLE);
            // All slots are reset first, so a recycled row with fewer attachments does not keep
            // earlier images showing. INVISIBLE keeps the slots' spacing.
            feedViewHolder.attachmentImage1.setVisibility(View.INVISIBLE);
            feedViewHolder.attachmentImage2.setVisibility(View.INVISIBLE);
            feedViewHolder.attachmentImage3.setVisibility(View.INVISIBLE);
            feedViewHolder.moreAttachments.setVisibility(View.INVISIBLE);
            // Example: 5 attachments show the first three and "+2 more". With 3 or fewer, the
            // label is removed from layout.
            if (attachments.size() > 3) {
                feedViewHolder.moreAttachments.setVisibility(View.VISIBLE);
                feedViewHolder.moreAttachments.setText("+" + (attachments.size() - 3) + " more");
            } else {
                feedViewHolder.moreAttachments.setVisibility(View.GONE);
                feedViewHolder.moreAttachments.setText("");
            }
            // At most three slots are filled, in list order.
            for (int i = 0; i < 3 && i < attachments.size(); ++i) {
                AppCompatImageView imageView = null;
                switch (i) {
                    case 0:
                        imageView = feedViewHolder.attachmentImage1;
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        imageView = feedViewHolder.attachmentImage2;
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        imageView = feedViewHolder.attachmentImage3;
                        imageView.setVisibility(View.VISIBLE);
                        break;
                }
                // A null link leaves its slot visible and empty.
                if(attachments.get(i).getLink()!=null){
                    String link = attachments.get(i).getLink();
                    // The stored link is rewritten by ImageUrlBuilder before loading, not loaded
                    // as is.
                    link = ImageUrlBuilder.getImageUrl(activity, link, 2);
                    com.bumptech.glide.Glide.with(activity).load(link).into(imageView);
                } else {
                    // Clearing cancels any pending load into this recycled view, so an older image
                    // cannot appear in a slot with no link.
                    com.bumptech.glide.Glide.with(activity).clear(imageView);
                }
            }
        } else {
            feedViewHolder.attachmentsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The host activity, not viewType, decides the layout, so every row in one adapter uses
        // the same holder class.
        if (activity instanceof ViewProfileActivity) {
            return new ProfileFeedViewHolder(LayoutInflater.from(activity).inflate(2131558736, parent, false));
        }
        return new FeedViewHolder(LayoutInflater.from(activity).inflate(2131558593, parent, false));
    }

    /**
     * Holds the row's views, looked up once. Bind and the three click listeners all reach views
     * through these fields.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView time;
        TextView content;
        TextView cheerCount;
        AppCompatImageView typeIcon;
        AppCompatImageView sourceIcon;
        AppCompatImageView previewImage;
        TextView previewTitle;
        RelativeLayout previewContainer;
        RelativeLayout newFeedLayout;
        AppCompatImageView cheerIcon;
        RelativeLayout attachmentsLayout;
        AppCompatImageView attachmentImage1;
        AppCompatImageView attachmentImage2;
        AppCompatImageView attachmentImage3;
        TextView moreAttachments;
        AppCompatImageView previewThumb;
        RelativeLayout actionLayout;

        public FeedViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.title);
            this.time = (TextView) itemView.findViewById(R.id.time);
            this.content = (TextView) itemView.findViewById(R.id.content);
            this.cheerCount = (TextView) itemView.findViewById(R.id.cheer_count);
            this.typeIcon = (AppCompatImageView) itemView.findViewById(R.id.action_icon);
            this.sourceIcon = (AppCompatImageView) itemView.findViewById(R.id.action_source_icon);
            this.previewImage = (AppCompatImageView) itemView.findViewById(R.id.url_preview_image);
            this.previewTitle = (TextView) itemView.findViewById(R.id.url_preview_title);
            this.previewContainer = (RelativeLayout) itemView.findViewById(R.id.preview_container);
            TextView previewUrl = (TextView) itemView.findViewById(R.id.url_preview_url);
            TextView previewDescription = (TextView) itemView.findViewById(R.id.url_preview_desc);
            ImageView previewCancel = (ImageView) itemView.findViewById(R.id.cancel_preview);
            this.newFeedLayout = (RelativeLayout) itemView.findViewById(R.id.feed_layout);
            this.cheerIcon = (AppCompatImageView) itemView.findViewById(R.id.cheer_icon);
            this.attachmentsLayout = (RelativeLayout) itemView.findViewById(R.id.attachment_layout);
            this.attachmentImage1 = (AppCompatImageView) itemView.findViewById(R.id.imageView1);
            this.attachmentImage2 = (AppCompatImageView) itemView.findViewById(R.id.imageView2);
            this.attachmentImage3 = (AppCompatImageView) itemView.findViewById(R.id.imageView3);
            this.moreAttachments = (TextView) itemView.findViewById(R.id.more_attachments);
            this.previewThumb = itemView.findViewById(R.id.url_thumb);
            this.actionLayout = itemView.findViewById(R.id.action_layout);
        }
    }

    /**
     * Every field used in binding is filled by the FeedViewHolder constructor, and the lookups
     * here go only into locals.
     */
    final class ProfileFeedViewHolder extends FeedViewHolder {
        public ProfileFeedViewHolder(View itemView) {
            super(itemView);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            TextView time = (TextView) itemView.findViewById(R.id.time);
            TextView content = (TextView) itemView.findViewById(R.id.content);
            AppCompatImageView typeIcon = (AppCompatImageView) itemView.findViewById(R.id.action_icon);
            AppCompatImageView previewImage = (AppCompatImageView) itemView.findViewById(R.id.url_preview_image);
            TextView previewTitle = (TextView) itemView.findViewById(R.id.url_preview_title);
            RelativeLayout previewContainer = (RelativeLayout) itemView.findViewById(R.id.preview_container);
            TextView previewUrl = (TextView) itemView.findViewById(R.id.url_preview_url);
            TextView previewDescription = (TextView) itemView.findViewById(R.id.url_preview_desc);
            ImageView previewCancel = (ImageView) itemView.findViewById(R.id.cancel_preview);
            RelativeLayout newFeedLayout = (RelativeLayout) itemView.findViewById(R.id.feed_layout);
            RelativeLayout attachmentLayout = (RelativeLayout) itemView.findViewById(R.id.attachment_layout);
            AppCompatImageView imageView1 = (AppCompatImageView) itemView.findViewById(R.id.imageView1);
            AppCompatImageView imageView2 = (AppCompatImageView) itemView.findViewById(R.id.imageView2);
            AppCompatImageView imageView3 = (AppCompatImageView) itemView.findViewById(R.id.imageView3);
            TextView moreAttachments = (TextView) itemView.findViewById(R.id.more_attachments);
            RelativeLayout actionLayout = (RelativeLayout) itemView.findViewById(R.id.action_layout);
            AppCompatImageView previewThumb = itemView.findViewById(R.id.url_thumb);
        }
    }
}
