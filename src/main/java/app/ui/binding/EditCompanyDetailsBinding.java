/*
 * Inflates the company details layout without a parent and pairs each of its required views with a
 * typed final field, so callers reach them without doing their own lookups. Instances come only
 * from inflate, which hands the new tree to bind. bind checks every view in a fixed order, wraps
 * the included working hours layout in its own binding, then passes everything to the private
 * constructor. Once built, the fields never change, and getRoot returns the tree's top view for
 * the caller to attach.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import binding.WorkingHoursContainerBinding;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * The company details editor (EditCompanyDetailsActivity): save, the name, address and profile URL
 * fields with their labels, the e-mail and number rows, and the included working hours.
 */
public final class EditCompanyDetailsBinding implements ViewBinding {

    /**
     * Top of the inflated tree, reached through getRoot; its LinearLayout type is fixed by the
     * cast at the end of bind.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LatoTextView saveAccountTv;

    @NonNull
    public final LinearLayout companyDetailContainer;

    @NonNull
    public final LatoTextView companyNameLabel;

    @NonNull
    public final LatoTextView companyNameText;

    @NonNull
    public final LatoEditText companyNameEdit;

    @NonNull
    public final LatoTextView companyAddressLabel;

    @NonNull
    public final LatoEditText companyAddressEdit;

    @NonNull
    public final LatoTextView profileUrlLabel;

    @NonNull
    public final LatoEditText profileUrlEdit;

    @NonNull
    public final LinearLayout emailRow;

    @NonNull
    public final LinearLayout numberRow;

    @NonNull
    public final LatoTextView additionalFieldsButton;

    /**
     * A nested binding rather than a plain view, so the included layout's children are reached
     * through this object's own fields.
     */
    @NonNull
    public final WorkingHoursContainerBinding workingHoursContainer;

    /**
     * Only bind calls this, and only after every required lookup has succeeded, so no argument is
     * null here.
     */
    private EditCompanyDetailsBinding(
            @NonNull LinearLayout rootView,
            @NonNull LatoTextView saveAccountTv,
            @NonNull LinearLayout companyDetailContainer,
            @NonNull LatoTextView companyNameLabel,
            @NonNull LatoTextView companyNameText,
            @NonNull LatoEditText companyNameEdit,
            @NonNull LatoTextView companyAddressLabel,
            @NonNull LatoEditText companyAddressEdit,
            @NonNull LatoTextView profileUrlLabel,
            @NonNull LatoEditText profileUrlEdit,
            @NonNull LinearLayout emailRow,
            @NonNull LinearLayout numberRow,
            @NonNull LatoTextView additionalFieldsButton,
            @NonNull WorkingHoursContainerBinding workingHoursContainer) {
        this.rootView = rootView;
        this.saveAccountTv = saveAccountTv;
        this.companyDetailContainer = companyDetailContainer;
        this.companyNameLabel = companyNameLabel;
        this.companyNameText = companyNameText;
        this.companyNameEdit = companyNameEdit;
        this.companyAddressLabel = companyAddressLabel;
        this.companyAddressEdit = companyAddressEdit;
        this.profileUrlLabel = profileUrlLabel;
        this.profileUrlEdit = profileUrlEdit;
        this.emailRow = emailRow;
        this.numberRow = numberRow;
        this.additionalFieldsButton = additionalFieldsButton;
        this.workingHoursContainer = workingHoursContainer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same LinearLayout on every call; after inflate it has no parent until the
        // caller adds it.
        return rootView;
    }

    /**
     * With no parent, the root's layout_ attributes in the XML produce no LayoutParams, so the
     * container that later receives getRoot() decides the root's size.
     */
    @NonNull
    public static EditCompanyDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached: the caller adds getRoot() to its window or container.
        return bind(inflater.inflate(R.layout.edit_company_details, null, false));
    }

    /**
     * Private, so only inflate reaches it, and the view passed is always a freshly inflated layout
     * root. A miss throws and no binding is returned: for example, a layout without
     * company_address_edit fails after the six lookups before it have succeeded.
     */
    @NonNull
    private static EditCompanyDetailsBinding bind(@NonNull View rootView) {
        // Lookups stop at the first missing required view.
        int id = R.id.save_account_tv;
        // ViewBindings.findChildViewById searches the root's children and their subtrees, not the
        // root itself, and returns null rather than throwing when the id is absent.
        LatoTextView saveAccountTv = ViewBindings.findChildViewById(rootView, id);
        if (saveAccountTv == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        // The shared id local is reassigned before each lookup so the exception message names the
        // view that actually failed.
        id = R.id.company_detail_container;
        LinearLayout companyDetailContainer = ViewBindings.findChildViewById(rootView, id);
        if (companyDetailContainer == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.company_name_label;
        LatoTextView companyNameLabel = ViewBindings.findChildViewById(rootView, id);
        if (companyNameLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.company_name_text;
        LatoTextView companyNameText = ViewBindings.findChildViewById(rootView, id);
        if (companyNameText == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.company_name_edit;
        LatoEditText companyNameEdit = ViewBindings.findChildViewById(rootView, id);
        if (companyNameEdit == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.company_address_label;
        LatoTextView companyAddressLabel = ViewBindings.findChildViewById(rootView, id);
        if (companyAddressLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.company_address_edit;
        LatoEditText companyAddressEdit = ViewBindings.findChildViewById(rootView, id);
        if (companyAddressEdit == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.profile_url_label;
        LatoTextView profileUrlLabel = ViewBindings.findChildViewById(rootView, id);
        if (profileUrlLabel == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.profile_url_edit;
        LatoEditText profileUrlEdit = ViewBindings.findChildViewById(rootView, id);
        if (profileUrlEdit == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.email_row;
        LinearLayout emailRow = ViewBindings.findChildViewById(rootView, id);
        if (emailRow == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.number_row;
        LinearLayout numberRow = ViewBindings.findChildViewById(rootView, id);
        if (numberRow == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.additional_fields_button;
        LatoTextView additionalFieldsButton = ViewBindings.findChildViewById(rootView, id);
        if (additionalFieldsButton == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }

        id = R.id.working_hours_container;
        // Fetched as a plain View because only the included layout's root is needed here; the next
        // line turns it into the nested binding.
        View workingHoursContainerView = ViewBindings.findChildViewById(rootView, id);
        if (workingHoursContainerView == null) {
            throw new NullPointerException("Missing required view with ID: "
                    + rootView.getResources().getResourceName(id));
        }
        // Runs only after the null check above, so WorkingHoursContainerBinding.bind never
        // receives null from this method.
        WorkingHoursContainerBinding workingHoursContainer = WorkingHoursContainerBinding.bind(workingHoursContainerView);

        // The cast needs the layout's top element to be a LinearLayout; any other root type throws
        // ClassCastException here, even after every lookup has passed.
        return new EditCompanyDetailsBinding(
                (LinearLayout) rootView,
                saveAccountTv,
                companyDetailContainer,
                companyNameLabel,
                companyNameText,
                companyNameEdit,
                companyAddressLabel,
                companyAddressEdit,
                profileUrlLabel,
                profileUrlEdit,
                emailRow,
                numberRow,
                additionalFieldsButton,
                workingHoursContainer);
    }
}
