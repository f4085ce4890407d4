/*
 * Shows the back of a member card. newInstance packs page and title into the fragment arguments
 * and puts the error message in a static field. onCreateView inflates the layout and fetches the
 * shared app instance. It then runs the error hook when that message is non-empty, picks the card
 * image from login state and plan type, and sets a condensed font on three notices.
 */
package com.dalvara.healthnav.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvara.healthnav.BlueConnectApplication;
import com.dalvara.healthnav.R;
import com.dalvara.healthnav.models.FragmentInterface;

public class CardBackFragment extends Fragment implements FragmentInterface{
	private int page;
	private String title;
	private View view;
	private ImageView cardImageback;
	private BlueConnectApplication app;
	/**
	 * Static, so the last newInstance call sets it for every CardBackFragment, and it is not kept
	 * in the arguments across recreation.
	 */
	private static String errorMessageDisplay = "";
 
	public static CardBackFragment newInstance(int page, String title,String sErrorMessage) {
		CardBackFragment fragmentCardBack = new CardBackFragment();
		Bundle args = new Bundle();
		args.putInt("someInt", page);
		args.putString("someTitle", title);
		fragmentCardBack.setArguments(args);
		errorMessageDisplay=sErrorMessage;
		return fragmentCardBack;		
	}
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to page 0 when the argument is absent.
		page = getArguments().getInt("someInt", 0);
		title = getArguments().getString("someTitle");
	}
 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.newcardback, container, false);
				
		// Locate the ImageView (Card) in newcardback.xml
		cardImageback = (ImageView) view.findViewById(R.id.cardImageback);
		app= BlueConnectApplication.getInstance(getActivity());
		if(!(errorMessageDisplay.equalsIgnoreCase("")))
		displayErrorCard();
		changeBackground();
		// Loaded from the assets folder on each view creation.
		Typeface universalfont_Cn=Typeface.createFromAsset(getActivity().getAssets(),"fonts/UniversLTStd-Cn.otf");
		((TextView)view.findViewById(R.id.TempClaimsNotice)).setTypeface(universalfont_Cn);
		((TextView)view.findViewById(R.id.TempProvidersNotice)).setTypeface(universalfont_Cn);
		((TextView)view.findViewById(R.id.tempCopyrightNotice)).setTypeface(universalfont_Cn);
		return view;
	}
	
	protected void displayErrorCard()
	{

	}

	/**
	 * Logged out gives blank_card; logged in with type "Dental" in any case gives
	 * card_front_dental, "medical" gives card_back, and any other type leaves the layout's own
	 * image.
	 */
	public void changeBackground()
	{
		// Pick the card image by login state and plan type
		if(!app.isLogin()) {
			cardImageback.setImageResource(R.drawable.blank_card);
		}
		else {
			
			if(app.getType().equalsIgnoreCase("dental"))
			{
				
				
				cardImageback.setImageResource(R.drawable.card_front_dental);
			}
			else if(app.getType().equalsIgnoreCase("medical"))
				cardImageback.setImageResource(R.drawable.card_back);
		}
	}
		
	
	
}
