/*
 * Reuses HelpTopicActivity's page display by copying the "Url" extra into "NavigateTo" before the
 * parent's onCreate runs.
 */
package com.pelmeren.securemotesmartapp.main;

import android.os.Bundle;

/**
 * Shows the help page that HelpActivity and DeveloperOptionsActivity pass as "Title" and "Url"
 * (user guide, FAQ, release notes, safety, voice assistants). HelpTopicActivity shows a passed
 * page when "NavigateTo" is set, so this is that screen with the page's URL as its target.
 */
public class HelpFAQActivity extends HelpTopicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is set before super.onCreate so the extra is already on the intent when the parent
		// sets up. A missing "Url" stores null.
		getIntent().putExtra("NavigateTo", getIntent().getStringExtra("Url"));
		super.onCreate(savedInstanceState);
	}
}
