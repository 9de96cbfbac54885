/*
 * Lists the certificates read through CertificateUtil and lets the user delete one from a context
 * menu. reloadCertificates starts or restarts loader 0, which belongs to the activity. In the
 * background, the loader's call to loadCertificates turns each X509Certificate into a row of
 * display text, plus a tick for the selected one. onLoadFinished then swaps in a new
 * SimpleAdapter, a confirmed delete removes the certificate at the clicked list position and
 * reloads, and onDestroyView drops the loader.
 */
package com.fennora.osmo.ui.fragments;

import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.telderen.osmc.fragments.AppListFragment;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.ui.loaders.BaseAsyncActionLoader;
import com.fennora.osmo.util.CertificateUtil;
import com.torrovo.osmo.R;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class CertificateManagement extends AppListFragment implements LoaderManager.LoaderCallbacks<CertificateManagement.CertificateRows> {
	public static final int DELETE = 1;
	public static final String FRAGMENT_ID = "certificate_management";
	public static final String IMAGE = "image";
	public static final String ROWID = "rowid";

	private SimpleAdapter adapter;
	/**
	 * Keys matched by position to viewIds: the ROWID text goes to the list text view and the IMAGE
	 * value goes to the tick view.
	 */
	private String[] mapKeys = { ROWID, IMAGE };
	private int[] viewIds = { R.id.certificates_list, R.id.cert_tick };

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setActionBarTitle(R.string.certificate_management);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The load starts before the empty adapter is set; its result replaces that adapter in
		// onLoadFinished.
		reloadCertificates();
		List<HashMap<String, String>> list = new ArrayList<>();
		adapter = new SimpleAdapter(getContext(), list, R.layout.grid_item_cert, mapKeys, viewIds);
		setEmptyText(getString(R.string.no_certificate));
		setListAdapter(adapter);
		registerForContextMenu(getListView());
	}

	private void reloadCertificates() {
		// The loader lives in the activity's LoaderManager, so an existing loader 0 is restarted
		// and a missing one is created.
		Loader<Object> loader = getActivity().getLoaderManager().getLoader(0);
		if (loader == null) {
			getActivity().getLoaderManager().initLoader(0, getArguments(), this);
		} else {
			getActivity().getLoaderManager().restartLoader(0, getArguments(), this);
		}
	}

	@Override
	public void onDestroyView() {
		// The loader is the activity's: without this it would deliver to this fragment once it is gone.
		getActivity().getLoaderManager().destroyLoader(0);
		super.onDestroyView();
	}

	@Override
	public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, DELETE, 0, getString(R.string.delete_certificate));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case DELETE:
				// The list position is passed as the id, so deletion is by position in the list as
				// last loaded.
				showDeleteConfirmation(info.position);
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	private void showDeleteConfirmation(final int certificateiId) {
		new AlertDialog.Builder(requireContext()).setTitle(R.string.app_name).setMessage(R.string.Certificate_delete_confirm)
			.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes, (dialog, which) -> {
				onDeleteConfirmed(certificateiId, dialog, which);
			}).setNegativeButton(R.string.no, null).show();
	}

	private void onDeleteConfirmed(int certificateId, DialogInterface dialog, int which) {
		// Reloads after deleting so that list positions match the stored certificates again.
		Log.i("CertificateManagement", "Certificate deleted " + CertificateUtil.deleteCertificate(getContext(), certificateId));
		reloadCertificates();
	}

	@Override
	public Loader<CertificateRows> onCreateLoader(int id, Bundle args) {
		// BaseAsyncActionLoader calls loadCertificates with a Context, and the resulting rows
		// arrive in onLoadFinished.
		return new BaseAsyncActionLoader<CertificateRows>(getContext(), this::loadCertificates);
	}

	@Override
	public void onLoadFinished(Loader<CertificateRows> loader, CertificateRows data) {
		// A fresh adapter is built on each load rather than the existing one being updated.
		adapter = new SimpleAdapter(getContext(), data.rows, R.layout.grid_item_cert, mapKeys, viewIds);
		setListAdapter(adapter);
	}

	@Override
	public void onLoaderReset(Loader<CertificateRows> loader) {
	}

	private CertificateRows loadCertificates(Context context) {
		CertificateRows certificateRows = new CertificateRows();
		certificateRows.rows = new ArrayList<>();
		Vector<X509Certificate> certificates = new Vector<>();
		// readCertificates fills the vector and returns the index of the selected certificate,
		// which is compared with each row position below.
		int selected = CertificateUtil.readCertificates(context, certificates);
		if (certificates.size() != 0) {
			for (int i = 0; i < certificates.size(); i++) {
				HashMap<String, String> data = new HashMap<>();
				// The subject DN is split on commas and the spaces after them. The last "OU=" part
				// wins, keeping only the text between its first and second '='. The name stays empty
				// if there is no "OU=" part.
				String[] s = certificates.get(i).getSubjectDN().getName().split(",\\s*");
				String certificate = "";
				String issuer = "";
				String expiry = "";
				for (String s1 : s) {
					if (s1.startsWith("OU=")) {
						certificate = s1.split("=")[1];
					}
				}
				s = certificates.get(i).getIssuerDN().toString().split(",\\s*");
				for (String s1 : s) {
					// The issuer follows the same rule with the last "O=" part; an issuer without
					// one leaves the name empty.
					if (s1.startsWith("O=")) {
						issuer = s1.split("=")[1];
					}
				}
				// Keeps the first three space-separated words of Date.toGMTString, which in that
				// format are day, month and year.
				s = certificates.get(i).getNotAfter().toGMTString().split(" ");
				expiry = s[0] + " " + s[1] + " " + s[2];
				data.put(ROWID,
					certificate + "\n" + getString(R.string.Issuer) + " " + issuer + getString(R.string.Expiry) + " " + expiry);
				if (i == selected) {
					// The tick is stored as the drawable id in string form, which SimpleAdapter
					// turns into an image resource for the tick view.
					data.put(IMAGE, String.valueOf(R.drawable.ic_bullet_key_permission));
				}
				certificateRows.rows.add(data);
			}
		} else {
			// When no certificate is found, deleteSipCertificate is called on the application
			// context.
			CertificateUtil.deleteSipCertificate(context.getApplicationContext());
		}

		return certificateRows;
	}

	static class CertificateRows {
		/**
		 * Rows of key-to-text maps in list order, handed directly to SimpleAdapter.
		 */
		List<HashMap<String, String>> rows;
	}
}
