/*
 * Lists the subtypes passed in the "list" extra. A tap highlights the row, records its position
 * and returns it through setSubType as the string extra "index" with result code 4. remove returns
 * the same way, so leaving without a tap sends back index 0. NeedsActivity turns that index back
 * into a subtype.
 */
package com.telradex.cth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telradex.cth.R;
import com.telradex.cth.adapter.SubTypeAdapter;
import com.telradex.cth.entity.Subtype;

import java.util.List;

public class SubTypeActivity extends BaseActivity{

	private ListView listView;
	private SubTypeAdapter subTypeAdapter;
	public List<Subtype> subtypeList;
	public int index;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtype);
		subtypeList = (List<Subtype>) getIntent().getSerializableExtra("list");
		init();
	}
	public void init() {
		setDeploy(getIntent().getStringExtra("title"));
		listView = (ListView) findViewById(R.id.subtype_list);
		subTypeAdapter = new SubTypeAdapter(getApplicationContext(), getLayoutInflater(), subtypeList);
		listView.setAdapter(subTypeAdapter);
		listView.setSelection(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				subTypeAdapter.select(position);
				// index keeps the last tapped position and starts at 0.
				index = position;
				subTypeAdapter.notifyDataSetChanged();
				setSubType();
			}
		});
	}
	@Override
	public void remove() {
		setSubType();
	}
	public void setSubType() {
		Intent intent = new Intent();
		intent.putExtra("index", String.valueOf(index));
		// The caller only checks that data is present; it does not compare this result code.
		setResult(4, intent);
		finish();
	}
}
