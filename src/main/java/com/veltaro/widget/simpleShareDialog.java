/*
 * Offers a three-entry share chooser for a FileNode and sends the chosen share through a server
 * request. onCreateDialog reads the node and the mandatory flag from the arguments that
 * getSimpleShareDialog set, then lists Facebook, Twitter and Email; Twitter and Email call
 * sendShare at once, while Facebook first passes through sendToFacebook. sendShare builds a server
 * path from the node and asks requestmanager for a share. When the reply carries error_code 0, it
 * opens a browser, main_tablet's Facebook flow or an email composer with the share link. The
 * Facebook node and flag are kept in static fields so that resumeShareFacebook can finish the
 * share after main_tablet reports back.
 */
package com.veltaro.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltaro.R;
import com.veltaro.activity.main_tablet;
import com.veltaro.app.veltaroApp;
import com.veltaro.dati.FileNode;
import com.veltaro.server.EndReadingListener;
import com.veltaro.server.requestmanager;
import com.veltaro.utility.commonFunction;
import com.veltaro.utility.responseData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class simpleShareDialog extends  DialogFragment	{

	FileNode _currentNode=null;
	Boolean _mandatory=false;
	
	String _filename="";
	/**
	 * A fixed three-row adapter; the row position, not its label, picks the icon in getView and
	 * the provider in onCreateDialog's click handler.
	 */
	private static class socialAdp extends BaseAdapter {
		private Context _ctx;

		public socialAdp(Context ctx) {
			this._ctx = ctx;
		}

		@Override
		public int getCount() {
			return sharer.length;
		}

		String[] sharer = { "Facebook", "Twitter", "Email" };


		@Override
		public Object getItem(int position) {
			return sharer[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this._ctx
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_image_text, parent,
						false);
			}

			ImageView image = (ImageView) view.findViewById(R.id.image);
			// Positions 0, 1 and 2 must stay aligned with the sharer array and with the provider
			// numbers that sendShare switches on.
			if(position==0){
				image.setImageResource(R.drawable.ico_fb);
			}
			if(position==1){
				image.setImageResource(R.drawable.ico_twi);
			}
			if(position==2){
				image.setImageResource(R.drawable.ico_mail);
			}
			
			TextView text = (TextView) view.findViewById(R.id.text);
			text.setText(sharer[position]);
			return view;
		}

	}
	
	/**
	 * The arguments go into a Bundle, which the framework restores when the fragment is recreated,
	 * and onCreateDialog reads them back by the same keys.
	 */
	public static simpleShareDialog getSimpleShareDialog(FileNode currentNode,veltaroApp app,boolean mandatory){
		simpleShareDialog dialog = new simpleShareDialog();
		Bundle bundle=new Bundle();
		bundle.putBoolean("mandatory",mandatory);
		bundle.putParcelable("currentNode",currentNode);
		dialog.setArguments(bundle);
		return dialog;
	}
	
	
	/**
	 * Requests a share code for currentNode and, once the reply arrives, hands the resulting link
	 * to the provider chosen by number: 0 for Facebook, 1 for Twitter and 2 for email.
	 */
	public static void sendShare(final FileNode currentNode, final Activity ctx, veltaroApp app, boolean mandatory, final int provider)
	{
		final requestmanager requestManager = new requestmanager(ctx, app);
        // Only email (provider 2) keeps the caller's mandatory flag; providers 0 and 1 send the
        // request with it set to false.
        if (provider < 2)
        {
            mandatory = false;
        }

    	String filePath = "";
    	// Both parts of the node are URL-decoded as UTF-8 and joined under /My Computers/; for
    	// example, SV PC1 and path docs%2Fa.txt give /My Computers/PC1/docs/a.txt.
    	try {
    		filePath = ("/My Computers/" + URLDecoder.decode(currentNode.getSV(), "UTF-8") + "/" + URLDecoder.decode(currentNode.getRealPath(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	Log.e("SHARE", "PATH:"+filePath);
    	Log.e("SHARE", "getSV:"+currentNode.getSV());
    	Log.e("SHARE", "getRealPath"+currentNode.getRealPath());
    	Log.e("SHARE", "isWebDav"+currentNode.getIsWebDav());
        
        // The listener is set before shareFileNew starts the request, and the handler runs later,
        // so the activity, node and provider are captured as final values.
        requestManager.setonEndReading(new EndReadingListener()
        {
            public void onEndReading(responseData result){
                String data = "";

                // A null or empty reply body leads to no action and no message.
                if ((result.RequestData() != null) && (result.RequestData().length() > 0))
                {
                    data = result.RequestData();
                    try
                    {
                        JSONObject j = new JSONObject(data);
                        // The reply must be a JSON object holding an api object; a missing
                        // error_code stays empty and, like any value other than 0, counts as a
                        // failure.
                        if (j.has("api"))
                        {
                            String error_code = "";
                            String share_code = "";
                            String share_pass = "";
                                                        

                            JSONObject jApi = j.getJSONObject("api");
                            if (jApi.has("error_code"))
                            {
                                error_code = jApi.getString("error_code");
                            }
                            if (jApi.has("share_pass"))
                            {
                                share_pass = jApi.getString("share_pass");
                            }
                            if (jApi.has("share_code"))
                            {
                                share_code = jApi.getString("share_code");
                            }
                            if (error_code.equals("0"))
                            {
                                // The share link is getSharePrefixUrl followed by share_code; it
                                // is the shared URL for Facebook and Twitter and the body text for
                                // email.
                                String emailText = commonFunction.getSharePrefixUrl() + share_code;
                                String url = "";
                                
                                switch (provider)
                                {
                                    case 0:
                                    	// Only a main_tablet host uses its own Facebook flow, fed
                                    	// from the static fb_currentNode; any other activity opens
                                    	// the web sharer in a browser.
                                    	boolean canUseFacebook = false;
                               	  		if (ctx instanceof main_tablet) {
                               	  			canUseFacebook=true;
                               	  		}
                                    	
                               	  		if(!canUseFacebook){
                	                          
                               	  			url = "https://www.facebook.com/sharer/sharer.php?u=" + emailText;
                               	  			Intent i = new Intent(Intent.ACTION_VIEW);
                               	  			i.setData(Uri.parse(url));
                               	  			ctx.startActivity(i);

                               	  		} else{
                	                          ((main_tablet)ctx).sendtoFacebook(canUseFacebook, simpleShareDialog.fb_currentNode.getThumb(), emailText, emailText, simpleShareDialog.fb_currentNode.getName());
                               	  		}
                                        break;
                                    case 1:
                                        url = "https://twitter.com/intent/tweet?url=" + emailText;
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        ctx.startActivity(i);
                                        break;
                                    case 2:
                                        // The password line is appended only when share_pass is
                                        // non-empty and is not the literal text null.
                                        if (!share_pass.equals("null") && share_pass.length() > 0)
                                        {
                                            emailText = emailText + "\r\n" + ctx.getResources().getString(R.string.share_password) + ":" + share_pass;
                                        }
                                        // The message/rfc822 type marks the intent as an email
                                        // message, and the node name becomes the subject.
                                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                        emailIntent.setType("message/rfc822");
                                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, currentNode.getName());

                                        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                                        ctx.startActivity(emailIntent);
                                        break;
                                    default:
                                        break;
                                }
                                
                            }
                            else
                            {
                                // A nonzero error code, a missing api object and unparsable JSON
                                // all end in the same share_error0 toast.
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.share_error0), Toast.LENGTH_LONG).show();
                            }
                        }
                        else
                        {
                            Toast.makeText(ctx, ctx.getResources().getString(R.string.share_error0), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (JSONException ex)
                    {
                    	ex.printStackTrace();
                    	 Toast.makeText(ctx, ctx.getResources().getString(R.string.share_error0), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        			
        
        // Sends the share request with the app's user token; the listener set above handles the
        // reply.
        requestManager.shareFileNew(app.getUserToken(), filePath, mandatory);
	}
	
	
	/**
	 * Holds the result of main_tablet.checkFacebook from the latest sendToFacebook call; a true
	 * value makes that call resume the share at once.
	 */
	boolean sendFacebook=false;
	/**
	 * Static and so shared by every instance; sendToFacebook writes these, and resumeShareFacebook
	 * and sendShare's Facebook branch read them, so a later Facebook share replaces them.
	 */
	static FileNode fb_currentNode=null;
			
	static boolean fb_mandatory= false;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

	
		// Arguments exist only when the dialog comes from getSimpleShareDialog; otherwise
		// _currentNode stays null and _mandatory stays false.
		if(getArguments()!=null){
			if(getArguments().containsKey("mandatory")) 
				_mandatory = getArguments().getBoolean("mandatory");
			
			
			if(getArguments().containsKey("currentNode")) 
				_currentNode = getArguments().getParcelable("currentNode");
		}
		

		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.vf_share).setAdapter(new socialAdp(getActivity()), 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichItem) {
						// whichItem is the adapter position, so 0 is Facebook, 1 Twitter and 2
						// Email, which match sendShare's provider numbers.
						switch (whichItem) {
						case 0:

								sendToFacebook(_currentNode, getActivity(), (veltaroApp)getActivity().getApplication(), _mandatory,  0);
							break;
						case 1:
							sendShare(_currentNode, getActivity(), (veltaroApp)getActivity().getApplication(), _mandatory,  1);
							break;
						case 2:
							sendShare(_currentNode, getActivity(), (veltaroApp)getActivity().getApplication(), _mandatory,  2);

							
							break;

						}
					}

				});

		
		return builder.create();
				

	}

	
	/**
	 * Resumes a Facebook share with the node and flag stored by sendToFacebook. A false value, or a
	 * dialog no longer attached to an activity, only shows share_bad through the app's context.
	 */
	public void resumeShareFacebook(boolean value){
		if(value==false)Toast.makeText(commonFunction.appContext, commonFunction.appContext.getString(R.string.share_bad), Toast.LENGTH_LONG).show();
		else {
			if(this.getActivity()==null){
				Toast.makeText(commonFunction.appContext, commonFunction.appContext.getString(R.string.share_bad), Toast.LENGTH_LONG).show();
			} else {
				
				// Only a main_tablet host resumes the share; any other attached activity gets no
				// share and no message.
				if (getActivity() instanceof main_tablet) {
					sendShare(fb_currentNode,this.getActivity(), (veltaroApp)this.getActivity().getApplication(), fb_mandatory,  0);
				}
				
			}
			
		}
	}
	
	/**
	 * Stores the node and flag in the static fields before branching, so a later
	 * resumeShareFacebook can finish the share with them.
	 */
	private void sendToFacebook(FileNode currentNode, Activity ctx, veltaroApp app, boolean mandatory, final int provider){

		
		fb_currentNode=currentNode;
		fb_mandatory=mandatory;
		
		Toast.makeText(ctx, ctx.getString(R.string.share_wait),Toast.LENGTH_LONG).show();
		
		
		
		Log.e("SHARE", "PROVO A CARICARE TUTTO FB");
		Log.e("SHARE", "CTX: "+ctx.getClass());
		
		if (ctx instanceof main_tablet) {
			Log.e("SHARE", "CHECK DENTRO MAIN TABLET: "+""+ctx.getClass());
			// checkFacebook's result decides whether the share resumes at once below or waits for
			// a later resumeShareFacebook call.
			sendFacebook = ((main_tablet)ctx).checkFacebook(  currentNode,  mandatory);
		} else {
			// Any other activity shares at once, through the web sharer in sendShare.
			sendShare(currentNode, ctx, app, mandatory, provider);
		}
			
		// When main_tablet is not yet authorized, nothing more happens here; the share continues
		// only through a later resumeShareFacebook call.
		if (sendFacebook) {
			Log.e("SHARE", "Facebook già autorizzato riprendi: " + sendFacebook);
			// Passing true makes resumeShareFacebook call sendShare with provider 0 and the stored
			// static node.
			resumeShareFacebook(true);
		}
		
		
		
	}

}
