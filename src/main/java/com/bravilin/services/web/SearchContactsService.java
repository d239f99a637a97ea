/*
 * Asks the server for contacts matching a search string and stores the results through
 * AllContactsService. The constructor builds the request body once, and each search writes its
 * term into the shared content object and posts it asynchronously with OkHttp. A static set of
 * already-requested lowercase filters, shared by all instances, suppresses calls that an earlier
 * prefix already covered. A filter is removed again when its request fails so that it can be
 * retried.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.bravilin.QliqApplication;
import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactsService extends BaseService {
	private static final String TAG = "SearchContactsService";

	private String apiUrl;
	private String mCurrentUserName;
	private JSONObject jsonDict;
	private JSONObject mContentDict;
	private boolean mCanceled = false;
	/**
	 * The set is static and guarded by synchronizing on itself, and its entries outlive instances
	 * until clearCache empties them.
	 */
	private static HashSet<String> mUsedFilters = new HashSet<>();

	public SearchContactsService(Context ctx, String userName, String encodedPwd) {
		super();
		mContext = ctx;
		mCurrentUserName = userName;
		try {
			// Create content sub-dictionary.
			mContentDict = new JSONObject();
			mContentDict.put("password", encodedPwd);
			mContentDict.put("username", userName);
			mContentDict.put("device_uuid", Device.getUuid(mContext));
			mContentDict.put("per_page", 50);

			// Nest and wrap with message denotion.
			JSONObject jsonMessageDict = new JSONObject();
			jsonMessageDict.put("Data", mContentDict);

			jsonDict = new JSONObject();
			jsonDict.put("Message", jsonMessageDict);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		apiUrl = ServerApi.getSearchContactsUrl(mCurrentUserName);
	}

	public static void clearCache() {
		synchronized (mUsedFilters) {
			mUsedFilters.clear();
		}
	}

	private static void forgetFilter(String filter) {
		synchronized (mUsedFilters) {
			mUsedFilters.remove(filter);
		}
	}

	public void search(String search) throws Exception {
		if (TextUtils.getTrimmedLength(search) == 0) {
			return;
		}
		// The term is lowercased and trimmed, so " Jo " and "jo" share one cache entry.
		search = search.toLowerCase().trim();
		// A prefix already searched covers all longer filters.
		synchronized (mUsedFilters) {
			// For example, after "jo" is recorded, "john" starts with "jo" and returns without a
			// request, while "j" does not and is sent.
			for (String filter : mUsedFilters) {
				if (search.startsWith(filter)) {
					Log.i(TAG, "Not calling /search_contacts for '" + search + "' because it was already called for '" + filter + "'");
					return;
				}
			}
			// The term is added inside the same lock as the check, so two concurrent identical
			// searches send only one request.
			mUsedFilters.add(search);
		}
		final String usedFilter = search;
		Log.i(TAG, "Calling /search_contacts for '" + search + "'");
		// This overwrites the term left by the previous search on this instance.
		mContentDict.put("search_by", search);

		Request request = RestClient.newRequestBuilderWithApiKey().url(apiUrl)
				.post(RequestBody.create(BaseService.MEDIA_TYPE_JSON, jsonDict.toString())).build();

		// enqueue returns at once and the callbacks run later on an OkHttp thread, so search
		// returns before any contact is stored.
		QliqApplication.getApp().getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e(TAG, "Request failed with exception", e);
				forgetFilter(usedFilter);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try (ResponseBody responseBody = response.body()) {
					String jsonStr = responseBody.string();
					if (!TextUtils.isEmpty(jsonStr)) {
						if (!mCanceled) {
							try {
								JSONObject jsonResponse = new JSONObject(jsonStr);
								JSONObject jsonMessage = jsonResponse.getJSONObject("Message");
								if (jsonMessage.has("Error")) {
									Log.e(TAG, " Error Message: " + jsonStr);
									forgetFilter(usedFilter);
								} else if (!JSONSchemaValidator.validate(jsonStr, "get_all_contacts_response.schema", mContext)) {
									Log.e(TAG, "Invalid response message for get_paged_contacts");
									forgetFilter(usedFilter);
								} else {
									if (!mCanceled) {
										try {
											JSONObject jsonData = jsonMessage.getJSONObject("Data");
											// Storing time is measured with uptimeMillis and
											// logged in seconds; for example, 1500 ms is logged as
											// "1.5 sec".
											long startStoringTime = SystemClock.uptimeMillis();
											/*
											 * Parse the JSON message and store the
											 * contacts data.
											 */
											AllContactsService
													.storeAllContactsData(jsonData, mCurrentUserName);
											long finishStoringTime = SystemClock.uptimeMillis();
											Log.i(TAG, "Storing time: " +
													(finishStoringTime - startStoringTime) / 1000.0 + " sec");
											Log.i(TAG, "Successfully searched contacts from the server");
										} catch (JSONException e) {
											Log.e(TAG, "Cannot parse searched contacts from the server", e);
											forgetFilter(usedFilter);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								forgetFilter(usedFilter);
							}
						}
					} else {
						// An empty body counts as a failure whatever the HTTP status, so a 200
						// response with no body still forgets the filter.
						Log.e(TAG, "Request failed with http status: " + response.code());
						forgetFilter(usedFilter);
					}
				}
			}
		});
	}
}
