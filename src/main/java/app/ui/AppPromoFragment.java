/*
 * Fragment that renders one promotional page whose layout depends on the package name it was built
 * with. The package name comes from the one-argument constructor and survives recreation through
 * the saved-instance bundle, while images, title and description come from the fragment arguments.
 * For each package name, onCreateView decides which icon view gets which image and whether the
 * title or description is parsed as HTML or given a coloured trailing period.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.R;

public class AppPromoFragment extends Fragment {

    /**
     * Selects the switch branch in onCreateView; it stays null under the no-argument constructor
     * until onCreate restores it from saved state.
     */
    private String packageName;

    public AppPromoFragment(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Used by the framework to recreate the fragment; packageName is then filled only from saved
     * state in onCreate.
     */
    public AppPromoFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key onCreate reads, so a recreated fragment renders the same
        // branch.
        outState.putString("app_promo_package_name", packageName);
    }

    AppCompatImageView iconTop, iconMain, iconBadge;
    TextView titleView, descriptionView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("app_promo_package_name")) {
            packageName = savedInstanceState.getString("app_promo_package_name");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_app_promo, container, false);
        iconTop = rootView.findViewById(R.id.iconTop);
        iconMain = rootView.findViewById(R.id.iconMain);
        titleView = rootView.findViewById(R.id.titleTextView);
        descriptionView = rootView.findViewById(R.id.descriptionTextView);
        iconBadge = rootView.findViewById(R.id.badge);
        Bundle bundle = getArguments();
        // Content is applied only when the arguments hold content_image alone or all three of
        // image, title and description; otherwise the inflated layout is returned unchanged.
        // Missing int keys read as 0 and missing string keys as null.
        if((bundle !=null) && (bundle.containsKey("content_image")
                || (bundle.containsKey("image") &&
                bundle.containsKey("title") &&
                bundle.containsKey("description")))) {
            int content_image =bundle.getInt("content_image");
            int imageId = bundle.getInt("image");
            String title = bundle.getString("title");
            String description = bundle.getString("description");
            // A package name with no matching case leaves every view as inflated.
            switch (packageName) {
                case "com.dalsanix.aw":
                    iconTop.setImageResource(imageId);
                    SpannableStringBuilder spannableTitle = new SpannableStringBuilder();
                    spannableTitle.append(title);
                    // The period is appended after the title, so it is the last character, which
                    // is the one the span below covers.
                    spannableTitle.append(".");

                    // Change the color of the period character
                    int startIndex = spannableTitle.length() - 1;
                    int endIndex = spannableTitle.length();
                    // Example: title Welcome has length 7, the period makes it 8, so the span
                    // covers index 7 to 8, the period alone; SPAN_EXCLUSIVE_EXCLUSIVE keeps text
                    // inserted at either edge out of the colour.
                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.Pink));
                    spannableTitle.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    titleView.setText(spannableTitle);
                    descriptionView.setText(description);
                    break;
                case "com.answerforce.mobile":
                    iconMain.setImageResource(content_image);
                    // Html.fromHtml lets the title carry markup such as bold tags instead of
                    // showing them as text.
                    titleView.setText(Html.fromHtml(title));
                    descriptionView.setText(description);
                    break;
                case "com.answerconnect.mobile":
                case "com.nordevio.acmobile":
                    iconTop.setImageResource(imageId);
                    iconMain.setImageResource(content_image);
                    // The titled layout needs both strings non-empty; if either is empty, title
                    // and description are hidden and the badge is shown over the icons already
                    // set.
                    if(!title.equals("") && !description.equals("")){
                        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                        spannableStringBuilder.append(title);
                        spannableStringBuilder.append(".");

                        // Change the color of the period character
                        int startIndexBuilder = spannableStringBuilder.length() - 1;
                        int endIndexBuilder = spannableStringBuilder.length();
                        // Same period colouring as the first branch, using the EmbedLink colour.
                        ForegroundColorSpan colorSpanBuilder = new ForegroundColorSpan(getResources().getColor(R.color.EmbedLink));
                        spannableStringBuilder.setSpan(colorSpanBuilder, startIndexBuilder, endIndexBuilder, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(spannableStringBuilder);
                        descriptionView.setText(description);
                    }else {
                        titleView.setVisibility(View.GONE);
                        descriptionView.setVisibility(View.GONE);
                        iconBadge.setVisibility(View.VISIBLE);
                    }

                    break;
                case "com.nordevio.wrmobile":
                case "com.wellreceived":
                    // These packages put content_image in the top icon and parse the description,
                    // not the title, as HTML.
                    iconTop.setImageResource(content_image);
                    titleView.setText(title);
                    descriptionView.setText(Html.fromHtml(description));
                    break;
                case "com.signmore.mobile":
                    iconMain.setImageResource(imageId);
                    titleView.setText(title);
                    descriptionView.setText(Html.fromHtml(description));
                    break;
                case "com.lex.mobile":
                    iconMain.setImageResource(content_image);
                    titleView.setText(Html.fromHtml(title));
                    descriptionView.setText(description);
                    break;
                case "com.hellosells.mobile":
                    iconTop.setImageResource(imageId);
                    titleView.setText(Html.fromHtml(title));
                    descriptionView.setText(description);
                    break;
                case "com.serviceforge.mobile":
                    iconMain.setImageResource(content_image);
                    titleView.setText(Html.fromHtml(title));
                    descriptionView.setText(description);
                    break;
            }
        }

        return rootView;
    }
}
