/*
 * Builds the about screen: it loads a font from assets, styles and wires the link, mail, donation
 * and navigation buttons, then calls animacion to reveal the content in timed steps. Link buttons
 * hand a fixed address to whichever app handles ACTION_VIEW, while the mail button goes through a
 * chooser. Navigation buttons open another screen and finish this one, so the about screen is not
 * kept underneath. animacion reads view fields that onCreate assigns, so it must run after them.
 */
package com.elmefen.thatsmine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Acerca extends Activity{
	TextView tvAcerca;
	Button btFacebook,btTwitter,btMail,btWebZink,btDonar;
	RelativeLayout rlzonaRosa;
	Typeface custom_font;
	Button btweb;

	@Override
public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing the same no-op animation for enter and exit replaces the system transition when
		// this screen opens.
		overridePendingTransition(R.anim.animation_activity_none,
				R.anim.animation_activity_none);
		// setStatusBarColor exists only from API 21, so older devices keep their default status
		// bar colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Window window = this.getWindow();

        // let the window draw the status bar background:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        window.setStatusBarColor(Color.parseColor("#EA3C62"));
    }
		   // Carga fuente
	     custom_font = Typeface.createFromAsset(getAssets(),
	                 "Hero.otf");
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acerca);
		
		tvAcerca = (TextView)findViewById(R.id.tvAcerca);
		tvAcerca.setTypeface(custom_font);
		rlzonaRosa = (RelativeLayout)findViewById(R.id.rlzonaRosa);
		btweb = (Button)findViewById(R.id.btweb);
		btWebZink = (Button)findViewById(R.id.btWebZink);
		btFacebook = (Button)findViewById(R.id.btFacebook);
		btTwitter = (Button)findViewById(R.id.btTwitter);
		btMail = (Button)findViewById(R.id.btMail);
		btDonar = (Button)findViewById(R.id.btDonar);
		btDonar.setTypeface(custom_font);
		// Each link button builds a VIEW intent for its own fixed address and lets the system
		// choose the app that opens it.
		btweb.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  
		         Uri uriUrl = Uri.parse("http://www.studio.example");
		         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		         startActivity(launchBrowser);
		      }
		  });
		btWebZink.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  
		         Uri uriUrl = Uri.parse("https://www.behance.net/designer");
		         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		         startActivity(launchBrowser);
		      }
		  });
		
		btFacebook.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  
		         Uri uriUrl = Uri.parse("https://www.facebook.com/designer/");
		         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		         startActivity(launchBrowser);
		      }
		  });
		btTwitter.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  
		         Uri uriUrl = Uri.parse("https://twitter.com/designer");
		         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		         startActivity(launchBrowser);
		      }
		  });
		btMail.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  // ACTION_SEND with the rfc822 type narrows the chooser to mail-handling apps;
		    	  // the recipient goes in as a one-element array and subject and body start empty.
		    	  Intent i = new Intent(Intent.ACTION_SEND);
		    	  i.setType("message/rfc822");
		    	  i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"contact@studio.example"});
		    	  i.putExtra(Intent.EXTRA_SUBJECT, "");
		    	  i.putExtra(Intent.EXTRA_TEXT, "");
		    	  try {
		    	      startActivity(Intent.createChooser(i, "Send mail..."));
		    	  } catch (ActivityNotFoundException ex) {
		    	      // no mail app installed: nothing to do
		    	  }
		        
		      }
		  });
		btDonar.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  
		         Uri uriUrl = Uri.parse("https://www.paypal.me/exampleapp");
		         Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
		         startActivity(launchBrowser);
		      }
		  });
		Button btPrincipalAcerca = (Button)findViewById(R.id.btPrincipalAcerca);
		btPrincipalAcerca.setTypeface(custom_font);
		btPrincipalAcerca.setOnClickListener(new View.OnClickListener() 
		  {
		      public void onClick(View v) 
		      {
		    	  // Starting the next screen and then calling finish swaps screens instead of
		    	  // stacking them, so Back does not return here.
		    	  Intent i = new Intent(Acerca.this, Principal.class);
					startActivity(i);
					finish();
		      }
		  });
		Button btObjetosAcerca = (Button)findViewById(R.id.btObjetosAcerca);
		btObjetosAcerca.setTypeface(custom_font);
		btObjetosAcerca.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Acerca.this, Objetos.class);
				startActivity(i);
				finish();	    	 
		    }
		});
		Button btPersonasAcerca = (Button)findViewById(R.id.btPersonasAcerca);
		btPersonasAcerca.setTypeface(custom_font);
		btPersonasAcerca.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Acerca.this, Personas.class);
				startActivity(i);
				finish();	    	 
		    }
		});
		// This button stands for the current screen, so it gets the font and, in animacion, an
		// opening animation, but no click listener.
		Button btAcercaAcerca = (Button)findViewById(R.id.btAcercaAcerca);
		btAcercaAcerca.setTypeface(custom_font);
		
		
		animacion();
}
/**
 * Reveals the views on a timeline measured from the call: btFacebook at once, btTwitter at 150 ms,
 * rlzonaRosa at 200 ms, btMail at 300 ms, and the text with the last two buttons at 500 ms. It
 * looks up btAcercaAcerca again because onCreate keeps that button only in a local variable.
 */
public void animacion()
{
	final Button btAcercaAcerca = (Button)findViewById(R.id.btAcercaAcerca);
	 
	final Animation animsuperior = AnimationUtils.loadAnimation(this, R.anim.superioracerca);
	// Three separate loads of one resource give each staggered button its own Animation object,
	// since startAnimation resets the object's start time and a shared one would restart on the
	// view that began earlier.
	final Animation animfb = AnimationUtils.loadAnimation(this, R.anim.redesxy);
	final Animation animtw = AnimationUtils.loadAnimation(this, R.anim.redesxy);
	final Animation animmail = AnimationUtils.loadAnimation(this, R.anim.redesxy);
	final Animation animresto = AnimationUtils.loadAnimation(this, R.anim.apareceracerca);
	final Animation animamenu = AnimationUtils.loadAnimation (this, R.anim.botonmenu);
	
	// startAnimation runs on the UI thread, the thread that owns the view.
	runOnUiThread(new Runnable() {
	    public void run() {
	    	btAcercaAcerca.startAnimation(animamenu);     
	    }
	  });
	
	btFacebook.setVisibility(View.VISIBLE);
	btFacebook.startAnimation(animfb);
	
	// A Handler built with no arguments posts to the looper of the creating thread; animacion is
	// called from onCreate on the main thread, so these delayed runnables touch views on that
	// thread.
	new Handler().postDelayed(new Runnable(){
	    public void run() {
	    	btTwitter.setVisibility(Button.VISIBLE);
	    	btTwitter.startAnimation(animtw);
	    }}, 150);
	new Handler().postDelayed(new Runnable(){
	    public void run() {
	    	btMail.setVisibility(Button.VISIBLE);
	    	btMail.startAnimation(animmail);
	    }}, 300);
	// Posted after the 300 ms step in source order but due at 200 ms, so it fires between the
	// btTwitter and btMail reveals.
	new Handler().postDelayed(new Runnable(){
	    public void run() {
	    	rlzonaRosa.setVisibility(RelativeLayout.VISIBLE);
			rlzonaRosa.startAnimation(animsuperior);
	    }}, 200);
	// animresto is shared by three views started in the same run, so a single start time serves
	// all of them.
	new Handler().postDelayed(new Runnable(){
	    public void run() {
	    	tvAcerca.setVisibility(TextView.VISIBLE);
	    	btWebZink.setVisibility(Button.VISIBLE);
	    	btDonar.setVisibility(Button.VISIBLE);
	    	tvAcerca.startAnimation(animresto);
	    	btWebZink.startAnimation(animresto);
	    	btDonar.startAnimation(animresto);
	    }}, 500);
	

}	    	
}
