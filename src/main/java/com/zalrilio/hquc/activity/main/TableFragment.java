/*
 * Shows the queue list inside a fragment and switches between the list and an error view depending
 * on whether there is data. The root view and its QueueAdapter are built on the first onCreateView
 * and reused on later calls. setActivity must be called before that first call, since the adapter
 * is built with the stored activity. Data arrives through refreshList, which does nothing until
 * the views exist.
 */
package com.zalrilio.hquc.activity.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalrilio.hquc.R;
import com.zalrilio.hquc.TaiUFragmentActivity;
import com.zalrilio.hquc.activity.model.QueueInfoModel;

import java.util.ArrayList;
import java.util.List;

public class TableFragment extends Fragment implements AdapterView.OnItemClickListener {
	private View rootView;
	private View errorView;
	private ListView listView;
	private List<QueueInfoModel> queueItems;
	/**
	 * Created once by initAdapter and then fed only through refreshList.
	 */
	public QueueAdapter adapter;

	/**
	 * Must be set before the first onCreateView. Otherwise QueueAdapter receives null and later
	 * fails when it inflates rows.
	 */
	public TaiUFragmentActivity activity;

	public void setActivity(TaiUFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {                                                 // 如果rootView已经存在，则不再创建了，直接返回
			// A view can have only one parent. Detaching it first lets the container the framework
			// is given add it again without an IllegalStateException.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = LayoutInflater.from(getActivity()).inflate(R.layout.table_fragment, null);
			listView = (ListView) rootView.findViewById(R.id.listView);
			errorView = rootView.findViewById(R.id.ly_error);

			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);

			listView.setOnItemClickListener(this);

			initAdapter();
		}

		return rootView;

	}

	public void refreshList(List<QueueInfoModel> items, boolean signMode) {
		// A call made before onCreateView has built the views returns here and its data is
		// dropped.
		if (listView == null || errorView == null) {
			return;
		}

		this.queueItems = items;

		// A null or empty list shows the error view. The adapter still receives the list, so its
		// rows clear as well.
		if (queueItems == null || queueItems.isEmpty()) {
			listView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}

		adapter.setData(queueItems, signMode);
	}

	private void initAdapter() {
		if (adapter == null) {
			adapter = new QueueAdapter(activity);
			listView.setAdapter(adapter);
			// This initial empty list is never handed to the adapter. It is replaced on the first
			// refreshList.
			queueItems = new ArrayList<QueueInfoModel>();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Item clicks trigger no action.
	}
}
