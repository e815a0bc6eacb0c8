/*
 * Binds a list of FAQ records to list rows. Each row reuses a recycled item_faq view or inflates a
 * new one, then fills an id label, the question and answer rendered as HTML, the creation time and
 * a favorite icon from the item at that position.
 */
package com.lannovik.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannovik.R;

import java.util.ArrayList;

public class FAQAdapter extends ArrayAdapter<FAQ>
{
	Context context;
	ArrayList<FAQ> faqs;
	
	public FAQAdapter(Context context,ArrayList<FAQ> faqs)
	{
		// Resource id 0 is passed because getView inflates its own layout; the given list becomes
		// the adapter's backing data.
		super(context, 0, faqs);
		this.context = context;
		this.faqs = faqs;
	}
	
	 public FAQ getFAQ(int position) {
		    return getItem(position);
	 }
	 
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	    // Get the data item for this position
	    FAQ faq = getItem(position);    
	    // Check if an existing view is being reused, otherwise inflate the view
	    if (convertView == null) {
	       // Inflated only when no recycled view is offered; passing parent with false takes its
	       // layout params without attaching the view.
	       convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_faq, parent, false);
	    }

	    // Views are looked up again on every call, so these ids must exist in item_faq.
	    TextView tvID = (TextView) convertView.findViewById(R.id.tv_faq_id);
	    TextView tvQuestion = (TextView) convertView.findViewById(R.id.item_faq_tv_question);
	    TextView tvAnswer = (TextView) convertView.findViewById(R.id.item_faq_tv_answer);
	    TextView tvCreationDateTime = (TextView) convertView.findViewById(R.id.item_faq_tv_creation_time);
	    ImageView bFavorite = (ImageView) convertView.findViewById(R.id.faq_adapter_item_button_favorite);
	    
	    
	    //set texts
	    tvID.setText(context.getResources().getString(R.string.faq_code) + Integer.toString( faq.getFAQID()));
	    // Rendered as HTML so tags stored in question and answer text show as formatting rather
	    // than raw markup.
	    tvQuestion.setText(Html.fromHtml(faq.getQuestion()));
	    tvAnswer.setText(Html.fromHtml(faq.getAnswer()));
	    tvCreationDateTime.setText(faq.getCreationTime());
	    
	    // The icon is set on every bind, because a recycled row may still show the previous item's
	    // state.
	    bFavorite.setImageResource(faq.isFavorite()? R.drawable.ic_favorite_on : R.drawable.ic_favorite_off);
	    
	    // Return the completed view to render on screen
	    return convertView;
	}
}
