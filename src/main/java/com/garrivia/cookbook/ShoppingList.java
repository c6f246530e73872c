/*
 * Shows the saved shopping list as one flat list built from the records a CommentsDataSource
 * returns. onCreateView copies each record's comma-separated ingredients, category, url and
 * comma-separated check flags into parallel arrays, then flattens them into three parallel lists
 * in which each recipe's "title" row is followed by one "ingr" row per ingredient. MyCustomAdapter
 * reads those lists by row position: title rows offer share, view-recipe and delete-all actions,
 * and ingredient rows toggle a struck-through state or delete one item. Changes are written
 * through the data source, and deletions replace the fragment with a new ShoppingList so the lists
 * are built again.
 */
package com.garrivia.cookbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.flurry.android.FlurryAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ShoppingList extends SherlockFragment {
	/**
	 * Opened in onCreateView and kept open for the adapter callbacks that update and delete
	 * entries.
	 */
	private CommentsDataSource datasource;
	List<Comment> values;
	/**
	 * Raw fields per record, indexed by record; slots from values.size() onward stay null.
	 */
	String[] list_array = new String[1000];
	String[] cat_array = new String[1000];
	String[] url_array = new String[1000];
	String[] check_array = new String[1000];
	ListView shopping_listview;
	ProgressDialog pd;
	/**
	 * Number of flattened rows; getCount returns it, so the list shows this many rows rather than
	 * list_array's length.
	 */
	int count_list_array = 0;

	/**
	 * Row kind per list position: "title" starts a recipe group and "ingr" is one of its
	 * ingredients. ingr_list and url_strike are indexed by the same positions.
	 */
	ArrayList<String> check_position = new ArrayList<String>();
	/**
	 * Text per row: the record's category for a title row, a single ingredient for an ingr row.
	 */
	ArrayList<String> ingr_list = new ArrayList<String>();
	/**
	 * For a title row the record's url; for an ingr row its check flag, where "1" means struck
	 * through and "0" means not.
	 */
	ArrayList<String> url_strike = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.shopping_layout, container,
				false);
		FlurryAgent.logEvent("Shopping List");

		datasource = new CommentsDataSource(getActivity());
		datasource.open();

		values = datasource.getAllComments();

		for (int i = 0; i < values.size(); i++) {
			list_array[i] = values.get(i).getComment();
			cat_array[i] = values.get(i).getCat();
			url_array[i] = values.get(i).geturl();
			check_array[i] = values.get(i).getCheck();

		}

		// Example: a record with ingredients "eggs,milk" and checks "0,1" adds a title row and two
		// ingr rows flagged "0" and "1", giving three positions.
		for (int tempcount = 0; tempcount < values.size(); tempcount++) {

			check_position.add("title");
			ingr_list.add(cat_array[tempcount]);
			url_strike.add(url_array[tempcount]);

			String temparray[] = list_array[tempcount].split(",");
			String tempCheckarray[] = check_array[tempcount].split(",");

			for (int arrayci = 0; arrayci < temparray.length; arrayci++) {

				check_position.add("ingr");
				ingr_list.add(temparray[arrayci]);
				// Taking the flag at the same comma index pairs each ingredient with its own check
				// state.
				url_strike.add(tempCheckarray[arrayci]);

			}

		}
		count_list_array = check_position.size();

		shopping_listview = (ListView) rootView
				.findViewById(R.id.shoppingListView);

		// list_array only satisfies the ArrayAdapter constructor; rows are drawn from the
		// flattened lists and their number comes from getCount.
		shopping_listview.setAdapter(new MyCustomAdapter(getActivity(), 1,
				list_array));

		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		rootView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Acting only on ACTION_UP runs the navigation once per press instead of on both
				// key down and key up. It clears the whole back stack, shows HomeFragment, and
				// resets the title and the home tile.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// handle back button's click listener

					Fragment fragment = new HomeFragment();

					FragmentManager fragmentManager = getFragmentManager();

					getFragmentManager().popBackStack(null,
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment).commit();

					getActivity()
							.setTitle(((MainActivity) getActivity())
									.navMenuTitles[0]);

					((MainActivity) getActivity()).setHomeTileChecked();
					return true;
				}
				return false;
			}
		});

		// With no rows, a dialog explains the empty list and its OK button takes the same route
		// back to HomeFragment.
		if (count_list_array == 0) {
			new AlertDialog.Builder(getActivity())
					.setTitle("Shopping List")
					.setMessage(R.string.shoplist)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Fragment fragment = new HomeFragment();

									FragmentManager fragmentManager = getFragmentManager();

									getFragmentManager().popBackStack(null,
											FragmentManager.POP_BACK_STACK_INCLUSIVE);

									fragmentManager
											.beginTransaction()
											.replace(R.id.frame_container,
													fragment).commit();

									getActivity()
											.setTitle(((MainActivity) getActivity())
													.navMenuTitles[0]);

									((MainActivity) getActivity())
											.setHomeTileChecked();

								}
							}).show();
		}

		return rootView;

	}

	/**
	 * Builds each row from check_position, ingr_list and url_strike at the given position,
	 * choosing the layout by row kind.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);

		}

		/**
		 * A new row is inflated on every call and convertView is not reused, so listeners and tags
		 * always start fresh.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getActivity().getLayoutInflater();

			View row;

			if (check_position.get(position).equals("title")) {

				row = inflater.inflate(R.layout.recipe_shoplist, null);

				TextView label = (TextView) row.findViewById(R.id.subtitledir2);
				label.setText((ingr_list.get(position)));

				// Captured because the spinner callback's own position parameter hides the row
				// position.
				final int pos = position;

				final Spinner dropdown = (Spinner) row.findViewById(R.id.spinner1);
				// The empty first entry is the resting selection; resetting to it after each
				// choice lets the same action fire again.
				String[] items = new String[] { "", "Share this list", "View Recipe", "Delete all Ingredients" };
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getActivity(), R.layout.spinner_text, items);
				dropdown.setAdapter(adapter);

				dropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						if (position == 1) {

							String message = "";

							// Share collects the ingr rows after this title until the next title
							// or the end. Example: title at 4, ingr at 5 and 6, title at 7 gives a
							// message with rows 5 and 6 only.
							int pp = pos + 1;

							message = "\n\r" + "Recipe: " + ingr_list.get(pos);

							while (pp < check_position.size() && check_position.get(pp).equals("ingr")) {

								message = message + "\n\r" + " -"
										+ (ingr_list.get(pp));
								pp = pp + 1;
							}
							Intent emailIntent = new Intent(
									Intent.ACTION_SEND);
							emailIntent.setType("text/plain");
							emailIntent
									.putExtra(
											Intent.EXTRA_SUBJECT,
											"Shopping List via CookBook");
							emailIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											message
													+ "\n\r"
													+ getString(R.string.share_url));

							startActivity(Intent.createChooser(emailIntent, ""));

						} else if (position == 2) {
							
				    		// The recipe page is added on top while this fragment is hidden and
				    		// the transaction goes on the back stack, so back returns to the list.
				    		Fragment frag = new FinalPageFragment();

				    		Bundle args = new Bundle();

				    		args.putString("url", url_strike.get(pos));
				    		// The stored url carries the recipe's link in its "rurl" query
				    		// parameter.
				    		args.putString("realurl", Uri.parse(url_strike.get(pos)).getQueryParameter("rurl"));
				    		args.putString("cat", URLEncoder.encode(((MainActivity) getActivity()).navMenuTitles[3]));
				    		args.putString("rel", "1");
				    		args.putString("img_url", "");
				    		args.putString("header", ingr_list.get(pos));
				    		frag.setArguments(args);

				    		FragmentTransaction ft = getFragmentManager().beginTransaction();

				    		ft.add(R.id.frame_container, frag);
				    		ft.hide(ShoppingList.this);
				    		ft.setCustomAnimations(R.layout.slide_in_left,
				    				R.layout.slide_out_right);
				    		ft.addToBackStack(null);

				    		ft.commit();

						} else if (position == 3) {

							new AlertDialog.Builder(getActivity())
									.setTitle("Confirm")
									.setMessage(
											getString(R.string.delete_all_shoplist))
									.setPositiveButton("Delete",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													// Deletes by the title row's text, then pops the
													// back stack and replaces this fragment so
													// onCreateView reloads the remaining records.
													datasource
															.deleteAllComments((ingr_list.get(pos)));

													Fragment fragment = new ShoppingList();

													FragmentManager fragmentManager = getActivity()
															.getSupportFragmentManager();
													getActivity()
															.getSupportFragmentManager()
															.popBackStack(
																	null,
																	FragmentManager.POP_BACK_STACK_INCLUSIVE);

													fragmentManager
															.beginTransaction()
															.replace(
																	R.id.frame_container,
																	fragment)
															.commit();

												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).show();

						}
						dropdown.setSelection(0);
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

				// Tapping anywhere on the title row opens the spinner's action list.
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						dropdown.performClick();
					}

				});

			} else {

				row = inflater.inflate(R.layout.ingredient_text_layout, null);

				final TextView label = (TextView) row
						.findViewById(R.id.ingretextPOP);

				final ImageView img_delbut = (ImageView) row
						.findViewById(R.id.imagePlus);
				img_delbut.setImageResource(R.drawable.minusred);

				label.setText((ingr_list.get(position)));

				final int pos = position;

				// Tag "1" marks an unchecked ingredient and "2" a struck-through one; the click
				// handler branches on it.
				if (label.getTag() == null) {

					label.setTag("1");

				}

				// Restores the stored checked state when the row is drawn.
				if (url_strike.get(position).equals("1")) {

					label.setPaintFlags(label.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
					label.setTag("2");
					img_delbut.setImageResource(R.drawable.minus);
				}

				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// The first tap strikes the item. The backward walk finds the owning
						// recipe's title; it always ends because flattening puts a title before
						// every ingr row.
						if (label.getTag().toString().equals("1")) {

							int ii = pos - 1;

							while (!check_position.get(ii).equals("title")) {
								ii = ii - 1;
							}

							label.setPaintFlags(label.getPaintFlags()
									| Paint.STRIKE_THRU_TEXT_FLAG);
							label.setTag("2");
							// Persists the flag by recipe title and ingredient, and mirrors it in
							// url_strike so a redrawn row keeps the strike.
							datasource.UpdateComment(ingr_list.get(ii),
									ingr_list.get(pos), "1");
							url_strike.set(pos, "1");

							img_delbut.setImageResource(R.drawable.minus);

						} else {
							// A tap on a struck item asks to delete it; Cancel instead clears the
							// strike.
							new AlertDialog.Builder(getActivity())
									.setTitle("Confirm")
									.setMessage(
											getString(R.string.delete_one_shoplist))
									.setPositiveButton("Delete",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

													int ii = pos - 1;

													while (!check_position
															.get(ii).equals(
																	"title")) {
														ii = ii - 1;
													}

													// Removes just this ingredient of the owning recipe,
													// then rebuilds the fragment so positions are
													// recomputed.
													datasource
															.deleteComment(
																	ingr_list
																			.get(ii),
																	ingr_list
																			.get(pos));

													Fragment fragment = new ShoppingList();

													FragmentManager fragmentManager = getActivity()
															.getSupportFragmentManager();
													getActivity()
															.getSupportFragmentManager()
															.popBackStack(
																	null,
																	FragmentManager.POP_BACK_STACK_INCLUSIVE);

													fragmentManager
															.beginTransaction()
															.replace(
																	R.id.frame_container,
																	fragment)
															.commit();

												}
											})
									.setNegativeButton("Cancel",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													int ii = pos - 1;

													while (!check_position
															.get(ii).equals(
																	"title")) {
														ii = ii - 1;
													}

													// Clears only the strike bit, leaving the label's
													// other paint flags intact.
													label.setPaintFlags(label
															.getPaintFlags()
															& ~Paint.STRIKE_THRU_TEXT_FLAG);
													label.setTag("1");

													// Stores "0" so the item is shown unchecked when the
													// list is built again.
													datasource
															.UpdateComment(
																	ingr_list
																			.get(ii),
																	ingr_list
																			.get(pos),
																	"0");
													url_strike.set(pos, "0");

													img_delbut
															.setImageResource(R.drawable.minusred);
												}
											}).show();
						}
					}

				});

			}

			return row;
		}

		@Override
		public int getCount() {
			return count_list_array;
		}

	}

}
