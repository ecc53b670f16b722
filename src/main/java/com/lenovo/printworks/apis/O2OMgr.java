/*
 * Provides nearby merchants and print service points from a local database cache, and refreshes
 * that cache from the network first when a connection exists. A list request pulls the whole
 * remote list 100 rows per page, saving each page. Only then does it read the caller's page
 * locally, ordered by squared distance from the given point. A 401 reply triggers reqSession and,
 * if that succeeds, the same page request is resent. If the refresh fails, any cached rows are
 * still served; with an empty cache a network error is reported.
 */
package com.lenovo.printworks.apis;

import android.content.Context;

import com.lenovo.printworks.bean.Merchant;
import com.lenovo.printworks.bean.Server;
import com.lenovo.printworks.netbase.BaseRequest;
import com.lenovo.printworks.netbase.RequestManager;
import com.lenovo.printworks.netbase.business.GetMerchantListRequest;
import com.lenovo.printworks.netbase.business.GetServerListRequest;
import com.lenovo.printworks.netbase.business.GetSessionRequest;
import com.lenovo.printworks.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * Needs the context for the network check and DbUtils for the Merchant and Server cache tables.
 */
class O2OMgr {
    DbUtils dbUtils;
    Context context;
    
    public O2OMgr(Context context, DbUtils dbUtils) {
	this.context = context;
	this.dbUtils = dbUtils;
    }

    /**
     * 获取基于o2o的session
     * @param listener
     * @see OnO2OResultListener
     */
    public void reqSession(final OnO2OResultListener<Void> listener) {
	// GetSessionListener maps the reply. The retry code in fetchNetAllMerchant and
	// fetchNetAllServer resends only when it maps to 0.
	GetSessionRequest request = new GetSessionRequest(
		new GetSessionListener(listener));
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * Adapts the session request's callbacks to OnO2OResultListener. The result list is always
     * null, since a session carries no items.
     */
    private class GetSessionListener implements GetSessionRequest.OnGetSessionListener {
	private OnO2OResultListener<Void> mResultListener;
	
	public GetSessionListener(OnO2OResultListener<Void> listener) {
	    mResultListener = listener;
	}
	
	@Override
	public void onRequestError(BaseRequest request) {
	    if(mResultListener != null)
		mResultListener.onO2OResult(OnO2OResultListener.REQ_ERR_NETWORK, 
			request.errorString, null);
	}

	@Override
	public void onSessionFetched(GetSessionRequest request) {
	    // 0: 成功, 3: session过期, -1: 其他错误
	    int resultCode = -1;
	    // Both conditions are needed for 0: success true with code 500 gives -1, while 401 gives 3
	    // whatever the success flag.
	    if(request.response.success && request.response.code == 200)
		resultCode = 0;
	    else if(request.response.code == 401)
		resultCode = 3;
	    // The server's detail text is passed on every reply, success included.
	    String errInfo = request.response.detail;
	    if(mResultListener != null)
		mResultListener.onO2OResult(resultCode, errInfo, null);
	}
	
    }
    
    /**
     * 根据地理位置信息，获取附近商家信息
     * @param longitude 经度
     * @param latitude 纬度
     * @param startPage 分页 起始页, 从"0"开始
     * @param pageNum 分页 每页数量
     * @param listener
     * @see OnO2OResultListener
     */
    public void reqMerchantList(final double longitude, 
    	final double latitude, final int startPage, final int pageNum, 
    	final OnO2OResultListener<Merchant> listener) {
	// The refresh always starts at row 0 with pages of 100, whatever startPage is, so each online
	// call first requests the full list before the page is read.
	if(Utils.isNetworkAvaliable(context)) {
	    fetchNetAllMerchant(0, 100, new GetMerchantListRequest.OnGetMerchantListListener() {

		@Override
		public void onBusinessListFetched(GetMerchantListRequest req) {
		    // The page is read from the database, not from the reply, so it includes rows saved by
		    // earlier refreshes.
		    queryMerchant(longitude, latitude, startPage, pageNum, listener);
		}

		@Override
		public void onRequestError(BaseRequest request) {
		    try {
			// A failed refresh still returns cached rows when the table has any; only an empty
			// table reports the network error.
			if(dbUtils.count(Selector.from(Merchant.class)) > 0) {
			    queryMerchant(longitude, latitude, startPage, pageNum, listener);
			} else {
			    listener.onO2OResult(OnO2OResultListener.REQ_ERR_NETWORK, 
				request.errorString, null);
			}
		    } catch (DbException e) {
			e.printStackTrace();
			listener.onO2OResult(OnO2OResultListener.REQ_ERR_DB, 
				e.getMessage(), null);
		    }
		}
	    });
	} else {
	    // Offline calls read the cache only, which may be empty or old.
	    queryMerchant(longitude, latitude, startPage, pageNum, listener);
	}
    }

    /**
     * Example: latitude 39.9 and longitude 116.4 build
     * "(latitude-39.9)*(latitude-39.9)+(longitude-116.4)*(longitude-116.4)". This is the squared
     * distance in degrees, sorted ascending so the nearest rows come first.
     */
    private void queryMerchant(final double longitude, 
	    final double latitude, final int startPage, final int pageNum, 
	    final OnO2OResultListener<Merchant> listener) {
	try {
	    StringBuffer orderBy = new StringBuffer();
	    orderBy.append("(latitude-").append(latitude).append(")")
		.append("*")
		.append("(latitude-").append(latitude).append(")")
		.append("+")
		.append("(longitude-").append(longitude).append(")")
		.append("*")
		.append("(longitude-").append(longitude).append(")");
	    WhereBuilder where = WhereBuilder.b("latitude", "!=", null);
	    where.and("longitude", "!=", null);
	    // Paging skips startPage*pageNum rows: startPage 2 with pageNum 10 skips 20 and returns
	    // rows 21 to 30 of the sorted list.
	    List<Merchant> merchants = dbUtils.findAll(Selector.from(Merchant.class)
		    .where(where)
		    .orderBy(orderBy.toString(), false)
		    .limit(pageNum)
		    .offset(startPage * pageNum));
	    if(listener != null)
		listener.onO2OResult(OnO2OResultListener.REQ_OK, "", merchants);
	} catch (DbException e) {
	    e.printStackTrace();
	    if(listener != null) 
		listener.onO2OResult(OnO2OResultListener.REQ_ERR_DB, e.getMessage(), null);
	}
    }
    
    /**
     * Fetches one page and, while pages come back full, calls itself with the next start. The
     * caller's listener is called once, when the last page arrives or on failure.
     */
    private void fetchNetAllMerchant(final int start, final int limit, 
	    final GetMerchantListRequest.OnGetMerchantListListener listener) {
	GetMerchantListRequest request = new GetMerchantListRequest(start, 
		limit, new GetMerchantListRequest.OnGetMerchantListListener() {

	    @Override
	    public void onRequestError(BaseRequest request) {
		// Transport errors go straight to the caller with no retry.
		listener.onRequestError(request);
	    }

	    @Override
	    public void onBusinessListFetched(final GetMerchantListRequest request) {
		// On 401 a new session is fetched and this same request is sent again. If the session call
		// fails, the caller's onRequestError runs. A response that is neither 401 nor a successful
		// 200 also calls onRequestError.
		if(request.response.code == 401) {
		    //登录失败的处理，重新获取session
		    reqSession(new OnO2OResultListener<Void>() {

			@Override
			public void onO2OResult(int reqCode, String errString, List<Void> result) {
			    if(reqCode == 0) {
				//re-send request
				RequestManager.getInstance().sendRequest(request);
			    } else {
				//登录失败
				if(listener != null)
				    listener.onRequestError(request);
			    }
			}
		    });
		} else if(request.response.code == 200 && request.response.success) {
		    //请求成功时，本地化网络数据
		    if(request.response.merchantList != null && 
			    request.response.merchantList.size() > 0) {
			try {
			    // A failed save is only printed. Paging carries on, so that page is missing from
			    // the cache.
			    dbUtils.saveOrUpdateAll(request.response.merchantList);
			} catch (DbException e) {
			    e.printStackTrace();
			}
			// With limit 100, a page of 100 fetches from start 100 next, while a page of 37 ends
			// the loop. When the total is an exact multiple of 100, the last request returns an
			// empty page and ends through the branch below.
			if(request.response.merchantList.size() == request.limit) {
			    //本页已满，继续获取下一页
			    fetchNetAllMerchant(
				    request.start + request.limit, request.limit, listener);
			} else {
			    //本次数据获取完成
			    if(listener != null) 
				listener.onBusinessListFetched(request);
			}
		    } else {
			if(listener != null) 
			    listener.onBusinessListFetched(request);
		    }
		} else {
		    if(listener != null)
			listener.onRequestError(request);
		}
	    }
	});
	RequestManager.getInstance().sendRequest(request);
    }
    
    /**
     * 根据地理位置信息，获取附近打印服务列表信息
     * @param longitude 经度
     * @param latitude 纬度
     * @param startPage 分页 起始页, 从"0"开始
     * @param pageNum 分页 每页数量
     * @param listener
     * @see OnO2OResultListener
     */
    public void reqServerList(final double longitude, final double latitude, 
	    final int startPage, final int pageNum, 
	    final OnO2OResultListener<Server> listener) {
	// Same flow as reqMerchantList for print service points: a full refresh from row 0 in pages of
	// 100, then a local page query, with cached rows as the fallback.
	if(Utils.isNetworkAvaliable(context)) {
	    fetchNetAllServer(0, 100, new GetServerListRequest.OnGetServerListListener() {

		@Override
		public void onServerListFetched(GetServerListRequest req) {
		    queryServer(longitude, latitude, startPage, pageNum, listener);
		}

		@Override
		public void onRequestError(BaseRequest request) {
		    try {
			if(dbUtils.count(Selector.from(Server.class)) > 0) {
			    queryServer(longitude, latitude, startPage, pageNum, listener);
			} else {
			    listener.onO2OResult(OnO2OResultListener.REQ_ERR_NETWORK, 
				request.errorString, null);
			}
		    } catch (DbException e) {
			e.printStackTrace();
			listener.onO2OResult(OnO2OResultListener.REQ_ERR_DB, 
				e.getMessage(), null);
		    }
		}
	    });
	} else {
	    // Offline calls read the cache only.
	    queryServer(longitude, latitude, startPage, pageNum, listener);
	}
    }
    
    /**
     * Builds the same squared-distance ordering as queryMerchant around the given point and
     * returns one page of Server rows.
     */
    private void queryServer(final double longitude, 
	    final double latitude, final int startPage, final int pageNum, 
	    final OnO2OResultListener<Server> listener) {
	try {
	    StringBuffer orderBy = new StringBuffer();
	    orderBy.append("(latitude-").append(latitude).append(")")
		.append("*")
		.append("(latitude-").append(latitude).append(")")
		.append("+")
		.append("(longitude-").append(longitude).append(")")
		.append("*")
		.append("(longitude-").append(longitude).append(")");
	    // As in queryMerchant, rows without a position are left out; listener must not be null.
	    WhereBuilder where = WhereBuilder.b("latitude", "!=", null);
	    where.and("longitude", "!=", null);
	    List<Server> servers = dbUtils.findAll(Selector.from(Server.class)
		    .where(where)
		    .orderBy(orderBy.toString(), false)
		    .limit(pageNum)
		    .offset(startPage * pageNum));
	    listener.onO2OResult(OnO2OResultListener.REQ_OK, "", servers);
	} catch (DbException e) {
	    e.printStackTrace();
	    listener.onO2OResult(OnO2OResultListener.REQ_ERR_DB, e.getMessage(), null);
	}
    }
    
    /**
     * Mirror of fetchNetAllMerchant for the server list, reading serverList instead of
     * merchantList.
     */
    private void fetchNetAllServer(final int start, final int limit, 
	    final GetServerListRequest.OnGetServerListListener listener) {
	GetServerListRequest request = new GetServerListRequest(start, 
		limit, new GetServerListRequest.OnGetServerListListener() {

	    @Override
	    public void onRequestError(BaseRequest request) {
		listener.onRequestError(request);
	    }

	    @Override
	    public void onServerListFetched(final GetServerListRequest request) {
		// The resend reuses this request object with this same callback, so its reply is handled
		// here again, including another 401.
		if(request.response.code == 401) {
		    //登录失败的处理，重新获取session
		    reqSession(new OnO2OResultListener<Void>() {

			@Override
			public void onO2OResult(int reqCode, String errString, List<Void> result) {
			    if(reqCode == 0) {
				//re-send request
				RequestManager.getInstance().sendRequest(request);
			    } else {
				//登录失败
				if(listener != null)
				    listener.onRequestError(request);
			    }
			}
		    });
		} else if(request.response.code == 200 && request.response.success) {
		    //请求成功时，本地化网络数据
		    if(request.response.serverList != null && 
			    request.response.serverList.size() > 0) {
			try {
			    dbUtils.saveOrUpdateAll(request.response.serverList);
			} catch (DbException e) {
			    e.printStackTrace();
			}
			// A full page, for example 100 rows at limit 100, fetches the next page from
			// start+limit; a shorter page finishes.
			if(request.response.serverList.size() == request.limit) {
			    //本页已满，继续获取下一页
			    fetchNetAllServer(
				    request.start + request.limit, request.limit, listener);
			} else {
			    //本次数据获取完成
			    if(listener != null) 
				listener.onServerListFetched(request);
			}
		    } else {
			// An empty or missing list also ends the loop with a success call.
			if(listener != null) 
			    listener.onServerListFetched(request);
		    }
		} else {
		    // Any reply that is neither 401 nor a successful 200 is passed on as an error.
		    if(listener != null)
			listener.onRequestError(request);
		}
	    }
	});
	RequestManager.getInstance().sendRequest(request);
    }
}
