/*
 * Shows the front of a temporary member ID card inside a pager. When its view is created it picks
 * one of three outcomes: an error card, a login prompt, or a background fetch of the card JSON.
 * The retrieveJson task sends the WebView session cookies with its request. Its onPostExecute
 * either turns a server error into a message or fills the static TextViews from the parsed fields
 * and dependent rows. Static members hold shared state: errorMessageDisplay carries the text that
 * displayErrorCard shows, cardFields keeps the last parsed card, and the TextViews point into the
 * newest inflated view. The pager page count in TempIdCardActivity drops to one at view creation
 * and in displayErrorCard, and rises to two only after a card is filled.
 */
package com.dalvara.healthnav.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class CardFrontFragment extends Fragment 
		{
	// Store instance variables
	private int page;
	private String title;
	/**
	 * The healthnav.idcard.url system property is used when set, otherwise the built-in endpoint.
	 * Both the request and the cookie lookup use this value.
	 */
	private static final String url = System.getProperty("healthnav.idcard.url", "https://www.dalvara.com/members/secure/account/id-card.json");
	/**
	 * These are static, so each onCreateView repoints them at the newest view, and retrieveJson
	 * writes through them from onPostExecute.
	 */
	private static TextView sNameLable, sName, sIdLable, sId, mIdLable,
			mId, groupLable, group, productLable, product, effectiveLable,
			effective, rxBinLable, rxBin,membersLable;

	private BlueConnectApplication app;
	private ProgressBar progressBar;
	private TextView errorMessage;
	private ImageView cardImagefront;
	
	/**
	 * Shared by every instance. A non-empty value set through newInstance makes onCreateView show
	 * it instead of fetching. Each error path overwrites it before calling displayErrorCard, which
	 * reads it.
	 */
	static String errorMessageDisplay = "";
	Typeface  universalfont_Cn;
	Typeface  universalfont_Boldcn;
	private LinearLayout layoutCard;

	/**
	 * A new client is created for each fetch and shut down in the finally block.
	 */
	private DefaultHttpClient client;

	private View view;
	private AlertDialog noConnectionDialog;

	// newInstance constructor for creating fragment with arguments
	public static CardFrontFragment newInstance(int page, String title, String errorMessage) {
		CardFrontFragment fragmentCardFront = new CardFrontFragment();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("someTitle", title);
		fragmentCardFront.setArguments(args);
		// The message goes into the static field rather than the arguments bundle, so it is shared
		// by every instance instead of kept per fragment.
		errorMessageDisplay = errorMessage;
		return fragmentCardFront;
	}

	// Store instance variables based on arguments passed
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// someInt defaults to 0 when absent. getArguments() has to return a bundle, so the
		// fragment is built through newInstance.
		page = getArguments().getInt("someInt", 0);
		title = getArguments().getString("someTitle");
	}

	// Inflate the view for the fragment based on layout XML
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.new_cardfront, container, false);
		progressBar = (ProgressBar) view
				.findViewById(R.id.progress_bar);
		app = BlueConnectApplication.getInstance(getActivity());
		cardImagefront = (ImageView) view.findViewById(R.id.cardImagefront);
		
		errorMessage = (TextView) view.findViewById(R.id.errorMessage);
		// for displaying the card details

		layoutCard=(LinearLayout) view.findViewById(R.id.layout_cardInfo);
		// Shrinks the pager to a single page while this front is loading or showing an error.
		// onPostExecute raises it back to two once a card is filled.
		if(TempIdCardActivity.MyPagerAdapter.NUM_ITEMS==2)
		{
			TempIdCardActivity.MyPagerAdapter.NUM_ITEMS=1;
			TempIdCardActivity.adapterViewPager.notifyDataSetChanged();
		}
		
		universalfont_Cn = Typeface.createFromAsset(getActivity().getAssets(), "fonts/UniversLTStd-Cn.otf");
		universalfont_Boldcn = Typeface.createFromAsset(getActivity().getAssets(), "fonts/UniversLTStd-BoldCn.otf");
		errorMessage.setTypeface(universalfont_Boldcn);
		
		// Exactly one branch runs, checked in this order: no connection, then a message preset
		// through newInstance, then a pending login, and only otherwise the network fetch.
		if (!app.isConnectingToInternet()) 
		{
			errorMessageDisplay = getResources().getString(R.string.unable_to_connect);
			displayErrorCard();
			hideProgressBar();
			callNoInternetAlertDialog();
		
		} 
		else if(!errorMessageDisplay.equalsIgnoreCase(""))
		{
				displayErrorCard();
				hideProgressBar();
		}
		
		else if (app.getFromLoginURL()) 
			{
			errorMessageDisplay = "Please log in to access your Temporary Member ID Card";
			displayErrorCard();
			hideProgressBar();
			}
			
		else
		{
			// onPostExecute runs on the main thread after this method returns, so the TextView
			// lookups below are done before it writes to them.
			new retrieveJson().execute();
			//remove the error messages if any when the card detail gets loaded.
			errorMessage.setVisibility(View.GONE);
			// The card layout stays hidden until onPostExecute makes it visible.
			layoutCard.setVisibility(View.GONE);
			
		}
		
		sNameLable = (TextView) view.findViewById(R.id.subcriberNameLable);
		sName = (TextView) view.findViewById(R.id.subcriberName);
		sIdLable = (TextView) view.findViewById(R.id.subcriberIdLable);
		sId = (TextView) view.findViewById(R.id.subcriberId);
		mIdLable = (TextView) view.findViewById(R.id.memberIdLable);
		mId = (TextView) view.findViewById(R.id.memberId);
		groupLable = (TextView) view.findViewById(R.id.groupNameLable);
		group = (TextView) view.findViewById(R.id.groupName);
		productLable = (TextView) view.findViewById(R.id.productNameLable);
		product = (TextView) view.findViewById(R.id.productName);
		effectiveLable = (TextView) view.findViewById(R.id.effectiveLable);
		effective = (TextView) view.findViewById(R.id.effective);
		membersLable = (TextView) view.findViewById(R.id.membersLable);
		rxBinLable = (TextView) view.findViewById(R.id.rxBinLable);
		rxBin = (TextView) view.findViewById(R.id.rxBinName);

		// Setting font for all textFields
		rxBin.setTypeface(universalfont_Boldcn);
		rxBinLable.setTypeface(universalfont_Cn);
		sNameLable.setTypeface(universalfont_Cn);
		sName.setTypeface(universalfont_Boldcn);
		sIdLable.setTypeface(universalfont_Cn);
		sId.setTypeface(universalfont_Boldcn);
		mIdLable.setTypeface(universalfont_Cn);
		mId.setTypeface(universalfont_Boldcn);
		groupLable.setTypeface(universalfont_Cn);
		group.setTypeface(universalfont_Boldcn);
		productLable.setTypeface(universalfont_Cn);
		product.setTypeface(universalfont_Boldcn);
		effectiveLable.setTypeface(universalfont_Cn);
		effective.setTypeface(universalfont_Boldcn);
		membersLable.setTypeface(universalfont_Cn);

		// setting these fields to blank till the JSON is loaded.
		rxBin.setText("");
		rxBinLable.setText("");
		sNameLable.setText("");
		sName.setText("");
		sIdLable.setText("");
		sId.setText("");
		mIdLable.setText("");
		mId.setText("");
		groupLable.setText("");
		group.setText("");
		productLable.setText("");
		product.setText("");
		effectiveLable.setText("");
		effective.setText("");
		membersLable.setText("");

		return view;
	}

	/**
	 * INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
	 */
	protected void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Holds a dependent's name and member number.
	 */
	public class Member {
		String member;
		String number;

		/**
		 * @return the member
		 */
		public String getMember() {
			return member;
		}

		/**
		 * @param member
		 *            the member to set
		 */
		public void setMember(String member) {
			this.member = member;
		}

		/**
		 * @return the number
		 */
		public String getNumber() {
			return number;
		}

		/**
		 * @param number
		 *            the number to set
		 */
		public void setNumber(String number) {
			this.number = number;
		}
	}

	/**
	 * Static, so it outlives the fragment. It holds the seven card fields in fixed order: 0 type,
	 * 1 subscriberName, 2 subscriberId, 3 memberNumber, 4 groupNumber, 5 product, 6 effectiveDate.
	 */
	static ArrayList<String> cardFields=new ArrayList<String>();
	/**
	 * Takes no parameters. doInBackground returns the body as one line, or an empty string when
	 * the request fails or has no entity, and onPostExecute parses that on the main thread.
	 */
	protected class retrieveJson extends AsyncTask<String, String, String> {
		
		protected String doInBackground(String... params) {
			String content = "";
			CookieManager manager = CookieManager.getInstance();
			HttpContext localContext = new BasicHttpContext();
			HttpGet httpGet = new HttpGet(url);
			// Cookies stored by the WebView for this URL are copied onto the request, so the
			// server sees the same session as the web login.
			String cookies = manager.getCookie(url);
			httpGet.setHeader("Cookie", cookies);
			try {
				client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpGet, localContext);
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream inputStream = entity.getContent();
					Reader in = new InputStreamReader(inputStream);
					BufferedReader bufferedreader = new BufferedReader(in);
					StringBuilder stringBuilder = new StringBuilder();
					String stringReadLine;
					while ((stringReadLine = bufferedreader.readLine()) != null) {
						stringBuilder.append(stringReadLine + "\n");
					}
					content = stringBuilder.toString();
				}
			} catch (Exception e) {
				// Failures are only logged and content stays empty. The empty string later fails
				// JSON parsing, which ends in the connection dialog.
				Log.d("ERROR", String.valueOf(e.getMessage()));
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			// Removing every tab and newline joins the lines read above into one string. For
			// example, a body read as {, then a tabbed "a":1, then } comes back as {"a":1}.
			// Newlines inside JSON string values are removed as well.
			content = content.replaceAll("\t", "");
			return content.replaceAll("\n", "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(String json) {
			try {
				ArrayList<Member> members = new ArrayList<Member>();
				try {
					// An empty or non-JSON body throws here and lands in the catch below, which
					// shows the connection dialog.
					JSONObject jObject = new JSONObject(json);

					// check if the error message is hit:
					if (jObject.has("error")) {
						String error = jObject.getString("error");
						// Both comparisons ignore case. Any other error value falls through to the
						// field reads, where a missing type key throws.
						if (error.equalsIgnoreCase("access denied")) // if the
																		// acess
																		// error
																		// message
																		// is
																		// thrown
																		// back
																		// from
																		// the
																		// JSON.
						{
							Log.d("JSON error", error);
							errorMessageDisplay = "Please log in to access your Temporary Member ID Card";
							displayErrorCard();
							hideProgressBar();
							// open the bluecross login page in web view
							app.redirect(getActivity(),	WebViewActivity.class, "WEBVIEW_URL", app.getBlueServicesUrlLogin(), "ReturnIDCard", true);
							app.setFromLoginURL(true);
							return;
						} else if (error.equalsIgnoreCase("No Member ID Card available")) 
						{
							hideProgressBar();
							errorMessageDisplay = getResources().getString(R.string.no_temporaryidcard_msg);
							displayErrorCard();
							return;
						}
					} 

					// card fields: type, subscriberName, subscriberId,
					// memberNumber, groupNumber, product, effectiveDate
					cardFields.clear();
					cardFields.add(jObject.getString("type"));
					cardFields.add(jObject.getString("subscriberName"));
					cardFields.add(jObject.getString("subscriberId"));
					cardFields.add(jObject.getString("memberNumber"));
					cardFields.add(jObject.getString("groupNumber"));
					cardFields.add(jObject.getString("product"));
					cardFields.add(jObject.getString("effectiveDate"));
					
					// set the rxBin name
					if (jObject.has("rxBin")) {
						rxBinLable.setVisibility(View.VISIBLE);
						rxBin.setVisibility(View.VISIBLE);
						rxBin.setText(jObject.getString("rxBin"));
					} else {
						rxBinLable.setVisibility(View.INVISIBLE);
						rxBin.setVisibility(View.INVISIBLE);

					}

					if (!jObject.has("dependents")) {
						Log.d("JSON", "No dependents");
						
					} else {
						// getString returns the array's JSON text, which is parsed back into a
						// JSONArray.
						JSONArray dependents = new JSONArray(jObject.getString("dependents"));

						try {
							for (int i = 0; i < dependents.length(); i++) {

								JSONObject dependent = dependents
										.getJSONObject(i);
								Member member = new Member();
								// optString yields an empty string for a missing key, so a
								// dependent without a name or number still gets a row.
								member.setMember(dependent.optString("name"));
								member.setNumber(dependent
										.optString("memberNumber"));
								members.add(member);
							}
							
							// add dynamic rows
							if (dependents != null && dependents.length() > 0) 
							{

								// If the label lookup fails, the error card replaces the card and
								// the method returns before the main fields are filled.
								try {
									membersLable.setText(getActivity()
											.getResources().getString(
													R.string.id_members_label));
								} catch (Exception ex) {
									ex.printStackTrace();
									displayErrorCard();
									return;
								}

								LinearLayout table = (LinearLayout) view.findViewById(R.id.memberTable);
								table.setVisibility(View.VISIBLE);

								// One newmember_row is inflated per dependent and appended to
								// memberTable in response order. For example, two dependents give
								// two rows.
								for (int ii = 0; ii < dependents.length(); ii++) {
									Member member = members.get(ii);

									RelativeLayout row = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newmember_row, null);

									TextView attribMember = (TextView) row
											.findViewById(R.id.attrib_member);
									TextView attribNumber = (TextView) row
											.findViewById(R.id.attrib_number);

									attribMember.setText(member.getMember());
									attribMember.setTypeface(universalfont_Boldcn);
									
									attribNumber.setText(member.getNumber());
									attribNumber.setTypeface(universalfont_Boldcn);
									
									table.addView(row);

								}
								table.requestLayout();

							}
						}
						 catch (Exception ef) {
							ef.printStackTrace();
						}
					}
				} catch (Exception e) {
					// No card, or a card without all its fields: nothing from an earlier load is shown.
					e.printStackTrace();
					callNoInternetAlertDialog();
					return;
				}

				// Indexes follow the order of cardFields, 1 subscriber name through 6 effective
				// date. Index 0 is used only to choose the card image.
				sNameLable
						.setText(R.string.id_subcriber_name_label);
				sName.setText(cardFields.get(1));
				sIdLable.setText(R.string.id_subcriber_id_label);
				sId.setText(cardFields.get(2));
				mIdLable.setText(R.string.id_member_id_lable);
				mId.setText(cardFields.get(3));
				groupLable.setText(R.string.id_group_label);
				group.setText(cardFields.get(4));
				productLable
						.setText(R.string.id_product_label);
				product.setText(cardFields.get(5));
				effectiveLable
						.setText(R.string.id_effective_label);
				effective.setText(cardFields.get(6));

				hideProgressBar();
				layoutCard.setVisibility(View.VISIBLE);

				// change the front card based on medical or dental.
				if (cardFields.get(0).equalsIgnoreCase("dental")) {
					cardImagefront.setImageResource(R.drawable.card_front_dental);
					app.setType("dental");
				
				} else {
					app.setType("medical");
					cardImagefront.setImageResource(R.drawable.card_front);
					
				}
				
				// The second pager page is enabled only here, after a card has been filled.
				TempIdCardActivity.MyPagerAdapter.NUM_ITEMS=2;
				TempIdCardActivity.adapterViewPager.notifyDataSetChanged();
			} catch (Exception e) {
				// Any other failure while filling the views also ends in the connection dialog.
				callNoInternetAlertDialog();
				e.printStackTrace();
			}
		}
	}
					
	/**
	 * Shows whatever errorMessageDisplay holds, so callers set the message first. It then hides
	 * the card details, swaps in a blank card image and cuts the pager to one page.
	 */
	protected void displayErrorCard() { 
		errorMessage.setVisibility(View.VISIBLE);
		Log.d("Display Error Card" ,  "called"+errorMessageDisplay);
		errorMessage.setText(errorMessageDisplay);
		layoutCard.setVisibility(View.GONE);
		cardImagefront.setImageResource(R.drawable.blank_card);
		TempIdCardActivity.MyPagerAdapter.NUM_ITEMS=1;
		TempIdCardActivity.adapterViewPager.notifyDataSetChanged();
	}

	/**
	 * Builds a dialog that cannot be dismissed by back or an outside tap; its only button returns
	 * to MainActivity. It is used both for lost connectivity and for responses that could not be
	 * read as a card.
	 */
	public void callNoInternetAlertDialog() {

		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Connection Error");
			// set the message to display
			builder.setMessage(R.string.unable_to_connect);
			// add a positive button to the alert box and assign click listener
			Log.d("Card front" , "No Internet");
			builder.setCancelable(false);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// click listener on the alert box
				public void onClick(DialogInterface dialog, int which) {
					// the button was clicked
					// Now redirecting to the homepage :
					Intent it = new Intent(getActivity(), MainActivity.class);
					// CLEAR_TOP removes activities above an existing MainActivity in the task.
					// Finishing this activity first keeps it off the back stack.
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().finish();
					startActivity(it);

				}
			});
			// show the alert box
			noConnectionDialog = builder.create();
			// The dialog is posted to the UI thread and skipped when the activity is already
			// finishing, so it is not attached to a closing window.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!getActivity().isFinishing()) {
						noConnectionDialog.show();
					}
				}
			});
		} catch (Exception ef) {
			ef.printStackTrace();
		}
		// Runs even when building the dialog failed, so the spinner does not stay visible.
		hideProgressBar();
	}

	
}
