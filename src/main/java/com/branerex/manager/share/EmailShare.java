/*
 * Builds an ACTION_SEND intent with one recipient, a subject and a body, records a page view for
 * the mail screen, then lets the user pick an app through a system chooser. Null arguments become
 * empty strings before they reach the intent extras.
 */
package com.branerex.manager.share;

import android.content.Context;
import android.content.Intent;

import com.branerex.manager.network.TmbGATracker;
import com.branerex.model.TmbUrl;

public class EmailShare {

	private static class SLEmailShareObject
	{
		public String email;
		public String subject;
		public String text;

		public SLEmailShareObject(String email, String subject, String text){
			this.email = email == null ? "" : email;
			this.subject = subject == null ? "" : subject;
			this.text = text == null ? "" : text;
		}
	}

	public static void shareOnEmail(Context context, String email, String subject, String text){

        SLEmailShareObject sObj = new SLEmailShareObject(email, subject, text);

		if (email == null || email.equals("")){
			sObj.email = "";
		}

		if (subject == null || subject.equals("")){
			sObj.subject = "";
		}

		if (text == null || text.equals("")){
			sObj.text = "";
		}
		
		Intent shareIt = new Intent(Intent.ACTION_SEND);
		// EXTRA_EMAIL takes a String array, so the single recipient is wrapped; an empty recipient
		// still gives a one-element array.
		shareIt.putExtra(Intent.EXTRA_EMAIL, new String[] {sObj.email});
		shareIt.putExtra(Intent.EXTRA_SUBJECT, sObj.subject);
		shareIt.putExtra(Intent.EXTRA_TEXT, sObj.text);
		// The message/rfc822 type asks the chooser for apps that handle email messages.
		shareIt.setType("message/rfc822");
        TmbGATracker.trackPageView(TmbUrl.Screen.MAIL.path);
		context.startActivity(Intent.createChooser(shareIt, ""));
		
	}
}
