/*
 * Full-screen pager over image attachments passed in the launching intent, with a download button
 * and a close button. The download path first checks connectivity, then on older Android versions
 * asks for storage permissions under request code 990. Either the direct path or the permission
 * callback resolves the current page's attachment to a URL with ImageUrlBuilder and hands it to
 * FileHelper.download. The is_aw_file flag selects mode 1 or 2 for both URL building and download.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.CustomViewPager;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;
import com.dalsanix.anywhereworks.object.NotesAttachmentJDO;

import java.util.ArrayList;

import app.adapter.AttachmentPagerAdapter;
import app.helpers.DialogHelper;
import app.helpers.FileHelper;
import images.ImageUrlBuilder;

public class DisplayImagesActivity extends AppCompatActivity
{
	CustomViewPager viewPager;
	/**
	 * Holds feed or note attachment objects; the download code treats anything that is not a
	 * FeedsAttachmentJDO as a NotesAttachmentJDO.
	 */
	ArrayList<Object> attachments;
	/**
	 * Read from the is_aw_file extra, default false; true passes 1 and false passes 2 to URL
	 * building and download.
	 */
	private boolean isAwFile;

	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_images_new);

		viewPager = findViewById(R.id.images_view_pager);

		Intent intent = getIntent();

		if (intent != null && intent.hasExtra("attachment_list"))
		{
			isAwFile = intent.getBooleanExtra("is_aw_file", false);

			// The extra is read as a Serializable and cast unchecked, so element types are only
			// checked when a download runs.
			attachments = (ArrayList<Object>) intent.getSerializableExtra("attachment_list");

			if (attachments != null)
			{
				AttachmentPagerAdapter adapter = new AttachmentPagerAdapter(this, attachments, isAwFile);
				viewPager.setAdapter(adapter);
				// Swiping is turned off for a single attachment, and also for an empty list.
				viewPager.setScrollable(attachments.size() > 1);
			}
		}

		findViewById(R.id.images_download_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				checkPermissionsAndDownload();
			}
		});

		findViewById(R.id.images_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
				overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_right_exit);
			}
		});
	}

	private void downloadCurrentImage() {
		// Each download gets a new name built from the clock in milliseconds plus .jpeg.
		String filename = System.currentTimeMillis() + ".jpeg";
		String url;

		// The pager's current index picks the attachment; feed attachments supply getLink, all
		// others are cast to the note type and supply getFileUrl.
		if (attachments.get(viewPager.getCurrentItem()) instanceof FeedsAttachmentJDO)
			url = ImageUrlBuilder.getImageUrl(this, ((FeedsAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getLink(), isAwFile ? 1 : 2);
		else
			url = ImageUrlBuilder.getImageUrl(this, ((NotesAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getFileUrl(), isAwFile ? 1 : 2);

		// A null or empty URL ends the download silently, with no toast.
		if (url != null && !url.isEmpty()) {
			DialogHelper.showToast(this, "Download started...");
			FileHelper.download(this, url, filename, FileHelper.FileType.IMAGE_TYPE, isAwFile ? 1 : 2);
		}
	}

	public final void checkPermissionsAndDownload() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, stops here with a toast before any
		// permission check.
		boolean connected = activeNetwork != null && activeNetwork.isConnected();

		if (connected) {
			boolean permission = true;

			// From API 29 the download starts without requesting storage permissions.
			if (Build.VERSION.SDK_INT >= 29) {
				downloadCurrentImage();
			} else {
				if (Build.VERSION.SDK_INT >= 33) {
					if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO}, 990);
						permission = false;
					}
				} else if (Build.VERSION.SDK_INT < 33 
						|| checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
					// From API 23 up to API 28, both external storage permissions must be granted;
					// if either is missing, both are requested and the download waits for
					// onRequestPermissionsResult.
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 990);
							permission = false;
						}
					}
				}
				// Stays true below API 23, where no runtime permission is requested.
				if (permission) {
					downloadCurrentImage();
				}
			}
		} else {
			DialogHelper.showToast(this, "There is no internet connection");
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// 990 matches the request code used in checkPermissionsAndDownload; other codes are
		// ignored.
		if (requestCode == 990)
		{
			boolean granted = grantResults.length > 0;
			// Any one denial cancels the download. An empty result array leaves granted false.
			for (int result: grantResults) if (result == PackageManager.PERMISSION_DENIED) granted = false;
			if (granted) {
				// Repeats downloadCurrentImage's steps for the page shown now, which may differ
				// from the page shown when permission was asked.
				String filename = System.currentTimeMillis() + ".jpeg";
				String url;

				if (attachments.get(viewPager.getCurrentItem()) instanceof FeedsAttachmentJDO)
					url = ImageUrlBuilder.getImageUrl(this, ((FeedsAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getLink(), isAwFile ? 1 : 2);
				else
					url = ImageUrlBuilder.getImageUrl(this, ((NotesAttachmentJDO) attachments.get(viewPager.getCurrentItem())).getFileUrl(), isAwFile ? 1 : 2);

				if (url != null && !url.isEmpty()) {
					DialogHelper.showToast(this, "Download started...");
					FileHelper.download(this, url, filename, FileHelper.FileType.IMAGE_TYPE, isAwFile ? 1 : 2);
				}

			} else {
				DialogHelper.showToast(this, "Permission is not granted");
			}
		}
	}
}
