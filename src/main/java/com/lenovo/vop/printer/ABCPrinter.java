/*
 * Keeps one process-wide controller for network printers that finds devices, tracks the current
 * printer and its reported state, and runs print, copy, scan and configuration jobs. Almost every
 * job is wrapped in an Action and posted to a single HandlerThread, so device calls through
 * SockCmd, SNMP and PrtManage run one at a time in the order they were queued. Search results
 * arrive through searchCallback, which rebuilds the shared printer list, mixes in cloud printers
 * saved in shared preferences and picks a current printer. State updates enter through
 * setPrintState and are fanned out to registered IPrinterChangedCallback listeners. The
 * isPrinting, isCopying, isScanning and isSetting flags decide which jobs may start and whether
 * the current printer may change.
 */
package com.lenovo.vop.printer;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.eg.android.NetSearch.SNMP;
import com.eg.android.prtdrv.PrtDrv;
import com.eg.anprint.PrtManage.DocRequireInterface;
import com.eg.anprint.PrtManage.Printer;
import com.eg.anprint.PrtManage.PrtManage;
import com.eg.sockcmd.FlatbedScanManage;
import com.eg.sockcmd.SockCmd;
import com.lenovo.printworks.apis.PrintWorksApis;
import com.lenovo.printworks.netbase.RequestManager;
import com.lenovo.vop.Constants;
import com.lenovo.vop.VOPApplication;
import com.lenovo.vop.bean.MoreSettingCopy;
import com.lenovo.vop.bean.MoreSettingPrint;
import com.lenovo.vop.bean.MoreSettingScan;
import com.lenovo.vop.bean.PrintBean;
import com.lenovo.vop.bean.PrinterBasicInfo;
import com.lenovo.vop.bean.SavingPrinterBean;
import com.lenovo.vop.bean.Setting_APSetting;
import com.lenovo.vop.bean.Setting_NetConfig;
import com.lenovo.vop.bean.Setting_UserSetting;
import com.lenovo.vop.bean.Setting_WIFI;
import com.lenovo.vop.cloud.CloudPrintRequest;
import com.lenovo.vop.cloud.HttpGetThread;
import com.lenovo.vop.utils.SharePerUtils;
import com.lenovo.vop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton obtained through getInst; the private constructor starts the action thread, and
 * release tears the instance down so the next getInst builds a fresh one.
 */
public class ABCPrinter {
	private static final String TAG = "ABCPrinter";
	private static final boolean DEBUG = true;
	/**
	 * Settings actions pair a Pre… call with the getters that read its results inside one queued
	 * action on this shared object, so those pairs do not interleave with other queued actions.
	 */
	private SockCmd mSockCmd = new SockCmd();
	private SNMP mSnmp = new SNMP();
	private FlatbedScanManage mScanManage;
	/**
	 * Model names accepted from a search: fetchPrinterList keeps a found printer only when its
	 * make-model equals one of these strings exactly, and isOldModelPrinter treats the first five
	 * entries as the older models, so the order of the entries matters.
	 */
	private static List<String> sPrinterFilters = new ArrayList<String>();
	static {
		sPrinterFilters.add("Lenovo M7208W");
		sPrinterFilters.add("Lenovo LJ2208W");
		sPrinterFilters.add("Lenovo LJ2218W");
		sPrinterFilters.add("Lenovo M7218");
		sPrinterFilters.add("Lenovo M7218W");
		sPrinterFilters.add("Lenovo M7268W");
		sPrinterFilters.add("Lenovo LJ2268W");
		sPrinterFilters.add("Lenovo LJ2268");
		sPrinterFilters.add("Lenovo M7268");
		sPrinterFilters.add("Lenovo M7208W Pro");
		

	};
	/**
	 * Set to true whenever a cloud printer becomes current; searchCallback reads it to decide
	 * whether a saved cloud selection pushes cloud entries behind local ones and falls back to a
	 * local printer.
	 */
	private boolean isCurrentCloudPrinterRegistered = false;

	/**
	 * Lazily creates the singleton with double-checked locking on the class; after release clears
	 * instance, the next call builds a new object with a new action thread.
	 */
	public static ABCPrinter getInst() {
		if (instance == null) {
			synchronized (ABCPrinter.class) {
				if (instance == null) {
					instance = new ABCPrinter();
				}
			}
		}
		return instance;
	}

	public Settings getSettings() {
		return mSetting;
	}

	public PrinterState getPrintState() {
		return mPrintStatus;
	}

	public void setCurrentCloudPrinterRegistered(
			boolean isCurrentCloudPrinterRegistered) {
		this.isCurrentCloudPrinterRegistered = isCurrentCloudPrinterRegistered;
	}

	public boolean getCurrentCloudPrinterRegistered() {
		return this.isCurrentCloudPrinterRegistered;
	}

	/**
	 * Initial and reset state, with code -1. Instance fields initialise in declaration order, so
	 * this must stay above mPrintStatus, which is initialised from it; placed below, mPrintStatus
	 * would start as null.
	 */
	public final PrinterState UnkownState = new PrinterState(-1,
			PrinterState.State.UNKOWN, "", PrinterState.StateColor.BLACK);

	/**
	 * Single worker thread that runs every queued Action in post order.
	 */
	private ActionThread mActionThread = new ActionThread();
	/* 当前打印机 */
	private PrintBean mPrintBean;

	/**
	 * Callback of the print job that last started running; printerCallback forwards all PrtManage
	 * print events to it.
	 */
	private IPrinterCallback funPrintCallback;

	/**
	 * Callback of the scan job that last started running; scanCallback forwards scan events to it.
	 */
	private IScanCallback funScanCallback;

	/**
	 * Settings of the last started copy; setPrintState reads nupidMode from it to pick which page
	 * prompt to show.
	 */
	MoreSettingCopy copySetting;
	/**
	 * Set when the copy state listener sees a cancel code; cleared when a new copy starts or when
	 * a cancelled copy returns to ready or sleep.
	 */
	private boolean isCopyCanceling;

	/* 打印机状态 */
	private PrinterState mPrintStatus = UnkownState;

	/**
	 * Search listeners receive onStart and onPrinterFinish; they are notified over a copy of this
	 * list so a listener may unregister during the call.
	 */
	private List<ISearchCallback> funSearchCallbackList = new ArrayList<ISearchCallback>();// 搜索回调
	/* 状态接口回调函数列表 */
	private List<IPrinterChangedCallback> funStateCallbackList = new ArrayList<IPrinterChangedCallback>();
	/**
	 * Shared list of known printers, both found on the network and loaded cloud entries. Some
	 * methods replace the object instead of editing it, so a reference taken from getPrinterList
	 * may no longer be the live list afterwards.
	 */
	private List<PrintBean> mPrinterList = new ArrayList<PrintBean>();

	private Settings mSetting = new Settings();

	private static ABCPrinter instance;

	/**
	 * Job flags. isPrinterWorking ORs the last four to refuse a printer change; copy and scan
	 * raise their flag both before queuing and when the action runs, print does so unless it is a
	 * preview, and callbacks clear them.
	 */
	private boolean isSearching; // 是否正查询打印机
	private boolean isPrinting;// 是否正在打印
	private boolean isScanning;// 是否正在扫描
	private boolean isCopying;// 是否正在复印
	private boolean isSetting;// 是否正在设置打印机

	/**
	 * Field initialisers, including printerCallback and searchCallback, run before this body, so
	 * both already exist when the new thread builds PrtManage from them.
	 */
	private ABCPrinter() {
		mActionThread.start();
	}

	/**
	 * Device configuration operations for the current printer. Most fail fast with
	 * ERROR_NO_PRINTER when no printer is set, otherwise queue a SettingAction that talks to the
	 * printer by IP and reports through ISettingCallback, passing a non-zero device return code
	 * straight to onError. The two SNMP getters instead run at once on the caller's thread.
	 */
	public class Settings {

		private Settings() {
		}

		/**
		 * Reports ERROR_NO_PRINTER to the callback, if one is given, and returns false when no
		 * current printer is set.
		 */
		private boolean isHavePrinter(ISettingCallback callback) {
			if (mPrintBean == null) {
				if (callback != null) {
					callback.onError(ICallBack.ERROR_NO_PRINTER);
				}
				return false;
			}
			return true;
		}

		public void searchSSID(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			// The printer may be cleared between queuing and running, so execute checks mPrintBean
			// again and then silently does nothing; the same pattern repeats in the other settings
			// actions.
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.i(TAG, "execute searchSSID() ip = "
							+ mPrintBean.getPrintIp());
					List<Setting_WIFI> wifiList = new ArrayList<Setting_WIFI>();
					int code = mSockCmd.PreGetPrinterAPList(mPrintBean
							.getPrintIp());
					Log.i(TAG, "PreGetPrinterAPList retCode = " + code);
					// Access points are numbered from 1 to apNumber inclusive, so apNumber 3 reads
					// indexes 1, 2 and 3; a count of zero or less still gives onSuccess an empty
					// list, not an error.
					if (code == 0) {
						int apNumber = mSockCmd.GetPrinterAPNumber();
						Log.i(TAG, "GetPrinterAPNumber apNumber = " + apNumber);
						if (apNumber > 0) {
							for (int i = 1; i <= apNumber; i++) {
								Setting_WIFI wifi = new Setting_WIFI();
								wifi.name = mSockCmd
										.GetPrinterSpecificAPSSID(i);
								wifi.encrption = mSockCmd
										.GetPrinterSpecificAPEncrption(i);
								wifiList.add(wifi);
							}
						}
						if (callback != null) {
							callback.onSuccess(wifiList);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				};
			});
		}

		public void getPrinterWiFiSetting(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					// Unlike the other settings actions, a printer cleared while queued still gets
					// onError(ICallBack.ERROR_NO_PRINTER) here.
					if (isHavePrinter(callback) == false) {
						return;
					}
					Log.i(TAG, "execute searchSSID() ip = "
							+ mPrintBean.getPrintIp());
					int code = mSockCmd.PreGetPrinterWiFiSetting(mPrintBean
							.getPrintIp());
					Log.i(TAG, "PreGetPrinterWiFiSetting retCode = " + code);
					// SSID, encryption, password and WEP key index are read into one Setting_WIFI
					// only after the Pre call returned 0.
					if (code == 0) {
						Setting_WIFI wifi = new Setting_WIFI();
						wifi.name = mSockCmd.GetPrinterWiFiSettingSSID();
						wifi.encrption = mSockCmd
								.GetPrinterWiFiSettingEncrption();
						wifi.password = mSockCmd
								.GetPrinterWiFiSettingPassword();
						wifi.wepKey = mSockCmd.GetPrinterWiFiSettingWEPKeyID();
						if (callback != null) {
							callback.onSuccess(wifi);
						}

					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				};
			});
		}

		public void joinWifi(final Setting_WIFI wifi,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG,
							"execute joinWifi() ip = "
									+ mPrintBean.getPrintIp() + ", wifi name = "
									+ wifi.name + ", encrption = "
									+ wifi.encrption);

					// Every encryption value other than 1 sends WEP key index 1; this writes into
					// the caller's Setting_WIFI, so the caller sees the changed wepKey afterwards.
					if (wifi.encrption != 1) {
						wifi.wepKey = 1;
					}

					int code = mSockCmd.SetPrinterWiFi(mPrintBean.getPrintIp(),
							wifi.wifiEnable, wifi.name, wifi.password,
							wifi.encrption, wifi.wepKey);
					Log.d(TAG, "SetPrinterWiFi code = " + code);

					if (code == 0) {
						if (callback != null) {
							// Success reports the wifiEnable value that was sent.
							callback.onSuccess(wifi.wifiEnable);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		/**
		 * 设置 热点
		 * **/
		public void setWifiHotPoint(final int wifiEnable, final String ssid,
				final String password, final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute setWifiHotPoint()");

					// Uses the P2P command with the enable flag, SSID and password exactly as
					// given; success reports null.
					int code = mSockCmd.P2PSetPrinterWiFi(
							mPrintBean.getPrintIp(), wifiEnable, ssid, password);
					Log.d(TAG, "P2PSetPrinterWiFi code = " + code);

					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		public void getNetConfig(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute getNetConfig()");
					int code = mSockCmd.PreGetPrinterNetConfigure(mPrintBean
							.getPrintIp());
					Log.d(TAG, "PreGetPrinterNetConfigure code = " + code);
					if (code == 0) {
						Setting_NetConfig netConfig = new Setting_NetConfig();
						// These fields mirror what setNetConfig sends back, apart from ipMode,
						// which this read does not fill.
						netConfig.ipAddressMode = mSockCmd
								.GetPrinterNetConfigureIPAddressMode();
						netConfig.ipAddress = mSockCmd
								.GetPrinterNetConfigureIPAddress();
						netConfig.subnetMask = mSockCmd
								.GetPrinterNetConfigureSubnetMask();
						netConfig.gatewayAddress = mSockCmd
								.GetPrinterNetConfigureGatewayAddress();
						netConfig.useManualDns = mSockCmd
								.GetPrinterNetConfigureUseManualDNS();
						netConfig.dnsAddress = mSockCmd
								.GetPrinterNetConfigureDNSAddress();
						if (callback != null) {
							callback.onSuccess(netConfig);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		/**
		 * 
		 * @param netConfig
		 * @param callback
		 */
		public void setNetConfig(final Setting_NetConfig netConfig,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute setNetConfig()");
					int code = mSockCmd.PrinterNetConfigureSet(
							mPrintBean.getPrintIp(), netConfig.ipMode,
							netConfig.ipAddressMode,
							netConfig.ipAddress,
							netConfig.subnetMask,
							netConfig.gatewayAddress,
							netConfig.useManualDns,
							netConfig.dnsAddress);
					Log.d(TAG, "PrinterNetConfigureSet code = " + code);
					if (code == 0) {
						// After a successful write the configuration is read back so onSuccess
						// carries what the printer now reports; if that read fails the submitted
						// values are returned unchanged and the write still counts as success.
						// ipAddressMode is not refreshed by the read-back.
						if (mSockCmd
								.PreGetPrinterNetConfigure(mPrintBean
										.getPrintIp()) == 0) {
							netConfig.ipAddress = mSockCmd
									.GetPrinterNetConfigureIPAddress();
							netConfig.subnetMask = mSockCmd
									.GetPrinterNetConfigureSubnetMask();
							netConfig.gatewayAddress = mSockCmd
									.GetPrinterNetConfigureGatewayAddress();
							netConfig.useManualDns = mSockCmd
									.GetPrinterNetConfigureUseManualDNS();
							netConfig.dnsAddress = mSockCmd
									.GetPrinterNetConfigureDNSAddress();
						}
						if (callback != null) {
							callback.onSuccess(netConfig);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}

				}
			});
		}

		/**
		 * 获取当前休眠电源
		 * 
		 * @param callback
		 */
		public void getSleepPowerVlaue(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					// onSuccess receives the raw int from GetPowerSaveValue, read only when the
					// Pre call returned 0.
					int code = mSockCmd.PreGetPowerSaveValue(mPrintBean
							.getPrintIp());
					if (code == 0) {
						int powersaveValue = mSockCmd.GetPowerSaveValue();
						if (callback != null) {
							callback.onSuccess(powersaveValue);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		public void setSleepPowerVlaue(final int powersaveValue,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute setSleepPowerVlaue()");
					int code = mSockCmd.PowerSaveSet(mPrintBean.getPrintIp(),
							powersaveValue);
					Log.d(TAG, "PowerSaveSet code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		public void getUserSetting(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute getUserSetting()");
					int code = mSockCmd.PreGetPrinterUserConfigure(mPrintBean
							.getPrintIp());
					Log.d(TAG, "PreGetPrinterUserConfigure code = " + code);
					if (code == 0) {
						Setting_UserSetting userSetting = new Setting_UserSetting();
						userSetting.leadingEdge = mSockCmd
								.GetPrinterUserConfigureLeadingEdge();
						userSetting.sideToSide = mSockCmd
								.GetPrinterUserConfigureSideToSide();
						userSetting.imageDensity = mSockCmd
								.GetPrinterUserConfigureImageDensity();
						userSetting.lowHumidityMode = mSockCmd
								.GetPrinterUserConfigureLowHumidityMode();
						userSetting.backDirtyMode = mSockCmd
								.GetPrinterUserConfigurePlateControllMode();
						userSetting.forceCoolMode = mSockCmd
								.GetPrinterUserConfigureCoolingMode();
						if (callback != null) {
							callback.onSuccess(userSetting);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		public void setUserSetting(final Setting_UserSetting userSetting,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute setUserSetting()");
					// The argument order differs from the read order in getUserSetting: cooling,
					// density, leading edge, humidity, plate control (backDirtyMode), then side to
					// side.
					int code = mSockCmd.PrinterUserConfigureSet(
							mPrintBean.getPrintIp(),
							userSetting.forceCoolMode,
							userSetting.imageDensity,
							userSetting.leadingEdge,
							userSetting.lowHumidityMode,
							userSetting.backDirtyMode,
							userSetting.sideToSide);
					Log.d(TAG, "PrinterUserConfigureSet code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		// 定影清洁
		public void userSettingErrorRemov(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute userSettingErrorRemov()");
					int code = mSockCmd.PrinterFuserErrorRemove(mPrintBean
							.getPrintIp());
					Log.d(TAG, "PrinterFuserErrorRemove code = " + code);
					if (code == 0) {
						if (callback != null) {
							// The three maintenance calls report -1, -2 and -3 on success, so one
							// callback shared among them can tell which one finished.
							callback.onSuccess(-1);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		// 重置墨粉
		public void userSettingResetToner(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute userSettingResetToner()");
					int code = mSockCmd.TonerReset(mPrintBean.getPrintIp());
					Log.d(TAG, "userSettingResetToner code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(-2);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		// 重置硒鼓
		public void userSettingResetDrum(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					Log.d(TAG, "execute userSettingResetDrum()");
					int code = mSockCmd.DrumReset(mPrintBean.getPrintIp());
					Log.d(TAG, "userSettingResetDrum code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(-3);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		/**
		 * 修改密码
		 * 
		 * @param newPassWord
		 *            ，要修改的新密码
		 * @param callback
		 */
		public void modifiPassWord(final String newPassWord,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					String password = newPassWord;
					Log.d(TAG, "execute modifiPassWord()");
					int code = mSockCmd.PrinterPasswordSet(
							mPrintBean.getPrintIp(), password);
					Log.d(TAG, "PrinterPasswordSet code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		/**
		 * 检测登录旧密码是否正确
		 * 
		 * @param password
		 *            ，要检测的密码
		 * @param callback
		 */
		public void CheckPassWord(final String password,
				final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					String password1 = password;
					Log.d(TAG, "execute CheckPassWord()");
					int code = mSockCmd.PrinterPasswordCheck(
							mPrintBean.getPrintIp(), password1);
					Log.d(TAG, "PrinterPasswordCheck code = " + code);
					if (code == 0) {
						if (callback != null) {
							callback.onSuccess(null);
						}
					} else {
						if (callback != null) {
							callback.onError(code);
						}
					}
				}
			});
		}

		/**
		 * 根据IP获取打印机状态
		 * 
		 * @param ip
		 * @return
		 */
		public int getABCPrinterStatus(String ip) {
			// Runs the SNMP query synchronously on the caller's thread rather than on the action
			// thread; an empty or null IP returns 4096 without any query.
			if (TextUtils.isEmpty(ip)) {
				return 4096;
			}
			return mSnmp.GetPrinterState(ip);
		}

		/**
		 * 根据IP获取打印机墨量
		 * 
		 * @param ip
		 * @return
		 */
		public int getABCPrinterTonerLevle(String ip) {
			// Same rules as getABCPrinterStatus: synchronous SNMP on the caller's thread, and 4096
			// for an empty or null IP.
			if (TextUtils.isEmpty(ip)) {
				return 4096;
			}
			return mSnmp.GetTonerLevel(ip);
		}

		public void getABCPrinterAP(final ISettingCallback callback) {
			if (isHavePrinter(callback) == false) {
				return;
			}
			addAction(new SettingAction() {
				public void execute() {
					if (mPrintBean == null) {
						return;
					}
					// Failures report -11 to onError instead of the device code, unlike the other
					// settings; the device code is only logged.
					int code = mSockCmd.PreGetPrinterP2PWiFiSetting(mPrintBean
							.getPrintIp());
					Log.i("Tod", "get wifi setting code : " + code);

					if (code == 0) {
						Setting_APSetting apSetting = new Setting_APSetting();
						int state = mSockCmd.GetPrinterP2PWiFiSettingStatus();
						Log.i("Tod", "get wifi status code : " + code);
						// The access point counts as open only for status values 6 and 7.
						apSetting.isOpen = state == 6 || state == 7;
						apSetting.ssid = mSockCmd
								.GetPrinterP2PWiFiSettingSSID();
						// The SSID is cut to its first 32 characters; a 40-character value keeps
						// characters 0 to 31.
						if (apSetting.ssid.length() > 32) {
							apSetting.ssid = apSetting.ssid.substring(0, 32);
						}
						apSetting.password = mSockCmd
								.GetPrinterP2PWiFiSettingPassword();
						if (callback != null) {
							callback.onSuccess(apSetting);
						}
					} else {
						if (callback != null) {
							callback.onError(-11);
							Log.i("info", "code---" + code);
						}
					}
				}
			});
		}

	}

	/**
	 * Base for work posted to the action thread, either through addAction or directly to its
	 * handler.
	 */
	public abstract class Action implements Runnable {
	}

	/**
	 * Runs execute with isSetting raised, so isPrinterWorking reports true and setCurrentPrinter
	 * is refused while a settings command is in progress.
	 */
	abstract class SettingAction extends Action {
		public abstract void execute();

		public void run() {
			isSetting = true;
			execute();
			isSetting = false;
		}

	}

	/**
	 * HandlerThread whose run is replaced so PrtManage is built on this thread before the message
	 * loop starts; callers block in getHandler or getPrtManage until that is done.
	 */
	class ActionThread extends HandlerThread {

		private final Object mSync = new Object();
		private Handler mHandler;
		private Looper mLooper;
		private PrtManage mPrtManage;

		public ActionThread() {
			super("ActionThread");
		}

		@Override
		public void run() {
			// Looper.prepare binds a looper to this thread and Handler() with no arguments
			// attaches to it, so everything posted through mHandler runs here in post order.
			Looper.prepare();
			mLooper = Looper.myLooper();
			// Creating both objects inside the lock and only then calling notifyAll releases
			// threads waiting in getHandler or getPrtManage once both are ready.
			synchronized (mSync) {
				mPrtManage = initPrtManage();
				mHandler = new Handler();
				mSync.notifyAll();
			}
			// An exception thrown by any posted Action leaves Looper.loop here; it is printed, run
			// returns, and the thread takes no further work.
			try {
				Looper.loop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds PrtManage once with the application context, the preview cache path,
		 * searchCallback for search results and printerCallback in all three print callback slots.
		 */
		private PrtManage initPrtManage() {
			if (mPrtManage != null) {
				return mPrtManage;
			}
			mPrtManage = new PrtManage(VOPApplication.getInst(),
					Constants.CACHE_PREVIEW_PATH, searchCallback,
					printerCallback, printerCallback, printerCallback);
			return mPrtManage;
		}

		/**
		 * Blocks the caller until run has created the handler and notified mSync.
		 */
		public Handler getHandler() {
			synchronized (mSync) {
				if (mHandler == null) {
					try {
						mSync.wait();
					} catch (InterruptedException ie) {
						// Ignore.
					}
				}
				return mHandler;
			}
		}

		/**
		 * Skips the lock once PrtManage exists; otherwise waits on mSync the same way getHandler
		 * does.
		 */
		public PrtManage getPrtManage() {
			if (mPrtManage == null) {
				synchronized (mSync) {
					if (mPrtManage == null) {
						try {
							mSync.wait();
						} catch (InterruptedException ie) {
							// Ignore.
						}
					}
					return mPrtManage;
				}
			} else {
				return mPrtManage;
			}
		}

		/**
		 * Quit is posted rather than called so actions already queued ahead of it still run;
		 * anything still queued behind it when it runs is discarded by the looper.
		 */
		public void exit() {
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					mLooper.quit();
				}
			});
		}

	}

	/**
	 * 获取当前打印机
	 * 
	 * @return
	 */
	public PrintBean getCurrentPrinter() {
		return mPrintBean;
	}

	/**
	 * Clears the selection in memory and in preferences without telling listeners; the variant
	 * below also calls onPrinterChanged(null) on each registered state listener.
	 */
	public void clearCurrentPrinter() {
		mPrintBean = null;
		SharePerUtils.clearSelectedPrinter();
	}

	public void clearCurrentPrinterAndCallOnPrinterChanged() {
		mPrintBean = null;
		SharePerUtils.clearSelectedPrinter();
		for (IPrinterChangedCallback callback : funStateCallbackList) {
			callback.onPrinterChanged(null);
		}

	}

	/**
	 * 设置当前打印机
	 * 
	 * @param printer
	 */
	public synchronized boolean setCurrentPrinter(PrintBean printer) {
		// Returns false and changes nothing for null, for the printer already current, or while a
		// job is running. Sameness depends on the current printer: a local one matches on IP and
		// make-model, a cloud one on IP and print name, so a local bean with the same IP and
		// make-model but another name is refused.
		if (printer == null) {
			return false;
		}

		if (mPrintBean != null) {
			if (mPrintBean.getIsCloud() == false) {
				if (mPrintBean.getPrintIp().equals(printer.getPrintIp())
						&& mPrintBean.getMakeModel().equals(
								printer.getMakeModel())) {
					return false;
				}
			} else {
				if (mPrintBean.getPrintIp().equals(printer.getPrintIp())
						&& mPrintBean.getPrintName().equals(
								printer.getPrintName())) {
					return false;
				}
			}
		}

		if (isPrinterWorking() == true) {
			return false;
		}

		// Changing printer resets the state to UnkownState so the previous printer's state is not
		// shown for the new one.
		mPrintBean = printer;
		mPrintStatus = UnkownState;
		// Only a cloud selection sets the registered flag; selecting a local printer leaves it as
		// it was.
		if (printer.getIsCloud() == true) {
			setCurrentCloudPrinterRegistered(true);
		}

		for (IPrinterChangedCallback callback : funStateCallbackList) {
			callback.onPrinterChanged(printer);
		}

		// 以下逻辑应放到具体的回调函数中去
		LocalBroadcastManager.getInstance(VOPApplication.getInst())
				.sendBroadcast(new Intent("com.lenovo.vop.update.status"));
		LocalBroadcastManager.getInstance(VOPApplication.getInst())
				.sendBroadcast(new Intent("com.lenovo.vop.update.tonver"));

		// The selection is persisted after listeners and broadcasts, as an IP and as a whole bean;
		// searchCallback reads it back later to restore the choice.
		SharePerUtils.saveSelectedPrinterIp(mPrintBean.getPrintIp());
		SharePerUtils.saveSelectedPrinter(mPrintBean);

		// 同步打印机信息
		getPrinterBasicInfomation( new ISettingCallback() {
																	public void onSuccess(Object result) {
																		// The basic-info fetch is queued, so this check runs
																		// later against whatever printer is current then;
																		// for a local printer the ids, toner level and
																		// printed count are then synced through
																		// PrintWorksApis.syncPrinterInfo.
																		if (mPrintBean.getIsCloud())
																			return;
																		PrinterBasicInfo basicInfo = (PrinterBasicInfo) result;
																		PrintWorksApis.getInstance(VOPApplication.getInst())
																		.syncPrinterInfo(mPrintBean.getMakeModel(),
																						 basicInfo.printerId,
																						 basicInfo.tonerId,
																						 basicInfo.tonerLevel,
																						 basicInfo.printedCount,
																						 null);
																	}
																	public void onError(int errCode) {
																	}
											});		
		
		
		return true;
	}

	/**
	 * 获取打印机列表
	 * 
	 * @return
	 */
	public List<PrintBean> getPrinterList() {
		// Returns the live list, not a copy; caller edits change it, and methods that reassign
		// mPrinterList leave the caller holding the old object.
		return mPrinterList;
	}

	/**
	 * 设置打印机列表
	 * 
	 * @return
	 */
	public void setPrinterListData(List<PrintBean> printerList) {
		// Keeps the existing list object and refills it, so references obtained earlier see the
		// new contents; a null argument just empties it.
		if (mPrinterList != null) {
			mPrinterList.clear();
		} else {
			mPrinterList = new ArrayList<PrintBean>();
		}
		if (printerList != null) {
			mPrinterList.addAll(printerList);
		}
	}

	public List<PrintBean> getCloudPrinterListFromWholeList() {
		// An empty or null list is returned as the live object itself; otherwise the result is a
		// new list of cloud entries in their current order.
		if (mPrinterList == null || mPrinterList.size() == 0) {
			return mPrinterList;
		}
		List<PrintBean> tmpList = new ArrayList<PrintBean>();
		PrintBean printer = null;
		for (int i = 0; i < mPrinterList.size(); i++) {
			printer = mPrinterList.get(i);
			if (printer.getIsCloud() == true) {
				tmpList.add(printer);
			}
		}
		return tmpList;
	}

	public List<PrintBean> getLocalPrinterListFromWholeList() {
		// Same shape as the cloud filter: local entries in order in a new list, or the live list
		// itself when empty.
		if (mPrinterList == null || mPrinterList.size() == 0) {
			return mPrinterList;
		}
		List<PrintBean> tmpList = new ArrayList<PrintBean>();
		PrintBean printer = null;
		for (int i = 0; i < mPrinterList.size(); i++) {
			printer = mPrinterList.get(i);
			if (printer.getIsCloud() == false) {
				tmpList.add(printer);
			}
		}
		return tmpList;
	}

	/**
	 * 获取打印机状态
	 * 
	 * @return
	 */
	public synchronized boolean isPrintBusy() { // 检查打印机是否忙碌
		// True only when the last reported state is BUSY; the local job flags play no part.
		boolean isBusy = false;
		Log.d(TAG, "mPrintStatus = " + getPrintState());
		if (mPrintStatus != null) {
			isBusy = mPrintStatus.state == PrinterState.State.BUSY;
		}
		return isBusy;
	}

	/**
	 * 检查是否出现故障
	 * 
	 * @return true 出现故障 false 没有出现故障
	 */
	public synchronized boolean isPrintError() {
		boolean isErr = false;
		Log.d(TAG, "mPrintStatus = " + getPrintState());
		if (mPrintStatus != null) {
			isErr = mPrintStatus.state == PrinterState.State.ERROR;
		}
		return isErr;
	}

	/**
	 * Used by setPrintState to drop repeats; for a local printer only the code counts, so a new
	 * message under the same code does not reach listeners.
	 */
	public boolean isStateEquals(PrinterState state) {
		if (mPrintStatus == null) {
			return false;
		}
		if (state == null) {
			return false;
		}
		// Cloud printers also compare msg by content, so a different message counts as a new state
		// even with the same code.
		if (mPrintBean != null && mPrintBean.getIsCloud()) {
			return mPrintStatus.code == state.code
					&& TextUtils.equals(mPrintStatus.msg, state.msg);
		} else {
			return mPrintStatus.code == state.code;
		}

	}

	/**
	 * 打印机是否工作中
	 */
	public synchronized boolean isPrinterWorking() {
		// A settings command, print, copy or scan in progress makes this true; searching does not
		// count.
		return isPrinting || isCopying || isSetting || isScanning;
	}

	public boolean isSearching() {
		return isSearching;
	}

	public boolean isPrinting() {
		return isPrinting;
	}

	/**
	 * 设置当前打印是否在工作中 为云打印做标记
	 * 
	 * @param value
	 */
	public void setIsPrinting(boolean value) {
		// Lets code outside this class raise or clear the print flag, which startPrint, startCopy,
		// startScan and setCurrentPrinter all consult.
		this.isPrinting = value;
	}

	public boolean isScanning() {
		return isScanning;
	}

	public boolean isCopying() {
		return isCopying;
	}

	public boolean isSetting() {
		return isSetting;
	}

	public synchronized boolean setPrintState(PrintBean printer,
			PrinterState state) {
		// Updates for a printer other than the current one, matched by IP, are ignored; with no
		// current printer the update is accepted.
		if (mPrintBean != null
				&& !mPrintBean.getPrintIp().equals(printer.getPrintIp())) {
			return false;
		}
		return setPrintState(state);
	}

	private synchronized boolean setPrintState(PrinterState status) {
		boolean ret = false;
		// Repeated states stop here, so listeners only see changes as judged by isStateEquals.
		if (isStateEquals(status) == false) {
			if (status.code == PrinterState.Code.COPY_PLACE_NEXT_PAGE) { // 复印需要更换证件
				boolean isCopyID = copySetting != null
						&& copySetting.nupidMode == 4;
				// The message holds two prompts split by "@": the first for other copies, the
				// second when nupidMode is 4. For example "A@B" becomes "B" with nupidMode 4 and
				// "A" otherwise; without any "@", nupidMode 4 gets an empty message.
				String[] msgs = status.msg.split("@");
				String firstPage = msgs.length > 0 ? msgs[0] : "";
				String secondPage = msgs.length > 1 ? msgs[1] : "";
				String msg = isCopyID ? secondPage : firstPage;
				status = new PrinterState(status.code, status.state, msg,
						status.color);
			}
			mPrintStatus = status;
			// Listeners run on the caller's thread while this lock is held and the list is being
			// iterated, which is why the copy listener posts its own removal instead of removing
			// itself at once.
			for (IPrinterChangedCallback callback : funStateCallbackList) {
				callback.onStateChanged(mPrintStatus);
			}
			ret = true;
		}
		return ret;
	}

	public synchronized boolean setPrinterTonver(PrintBean printer,
			int tonverLevle) {
		// Needs both a current printer and a matching IP; the level is stored on the current bean,
		// which registerStateListener replays to new listeners.
		if (mPrintBean == null || printer == null) {
			return false;
		}
		if (mPrintBean != null
				&& !mPrintBean.getPrintIp().equals(printer.getPrintIp())) {
			return false;
		}
		mPrintBean.setTonerLevle(tonverLevle);
		for (IPrinterChangedCallback callback : funStateCallbackList) {
			callback.onTonverChanged(tonverLevle);
		}
		return true;
	}

	/**
	 * 注册打印机搜索回调接口 使用前要判断是否存在，避免重复添加
	 * 
	 * @param callback
	 */
	public synchronized void registerSearchListener(ISearchCallback callback) {
		// Registering the same listener twice has no effect; unregisterSearchListener removes by
		// the same equality.
		if (funSearchCallbackList.contains(callback) == false) {
			funSearchCallbackList.add(callback);
		}
	}

	/**
	 * 取消注册打印机搜索回调接口
	 * 
	 * @param callback
	 */
	public synchronized void unregisterSearchListener(ISearchCallback callback) {
		funSearchCallbackList.remove(callback);
	}

	/**
	 * 注册打印机状态回调接口
	 */
	public synchronized void registerStateListener(
			IPrinterChangedCallback callback) {
		// A new listener is first told the current toner level, when a printer is set, and the
		// current state, so it starts in sync; this replay happens even when it was already
		// registered, and before it joins the list.
		if (callback != null) {
			if (mPrintBean != null) {
				callback.onTonverChanged(mPrintBean.getTonerLevle());
			}
			callback.onStateChanged(mPrintStatus);
			if (!funStateCallbackList.contains(callback)) {
				funStateCallbackList.add(callback);
			}
		}
	}

	public synchronized void unregisterStateListener(
			IPrinterChangedCallback callback) {
		funStateCallbackList.remove(callback);
	}

	public synchronized void searchPrinter() {
		Log.i(TAG, "searchPrinter() ");
		// Returns at once while a search is marked as running; the flag is raised inside the
		// action and cleared when searchCallback receives the result.
		if (isSearching()) {
			return;
		}
		addAction(new Action() {
			@Override
			public void run() {
				isSearching = true;
				Log.i(TAG, "execute searchPrinter() ");
				// Iterates a copy so a listener may unregister from within onStart.
				for (ISearchCallback callback : new ArrayList<ISearchCallback>(funSearchCallbackList)) {
					callback.onStart();
				}
				// The result arrives later through searchCallback, not as a return value here.
				PrtManage prtManage = mActionThread.getPrtManage();
				if (prtManage != null) {
					prtManage.SearchLenovoAbcPrinter();
				}
			}
		});
	}

	public synchronized void searchPrinterByIp(final String ip,
			final ISearchCallback callback) {
		Log.i(TAG, "searchPrinterByIp() ");
		if (isSearching()) {
			return;
		}
		addAction(new Action() {
			@Override
			public void run() {
				isSearching = true;
				Log.i(TAG, "execute searchPrinterByIp() ");
				if (callback != null) {
					callback.onStart();
				}
				// Blocks the action thread until the lookup returns; isSearching is cleared right
				// after because this path does not pass through searchCallback.
				Printer aPrinter = mActionThread.getPrtManage()
						.SearchSpecificPrinter(ip);
				isSearching = false;
				if (aPrinter != null) {
					List<PrintBean> newPrinterList = new ArrayList<PrintBean>();
					fetchPrinterList(aPrinter, newPrinterList);

					boolean isAddRet = false;
					// Appends only printers whose IP is not listed yet: with IP A listed and A and
					// B found, only B is appended, every search listener then gets the whole list,
					// and this call's callback receives both found printers.
					for (PrintBean printer : newPrinterList) {
						boolean isExist = false;
						for (PrintBean pb : mPrinterList) {
							if (pb.getPrintIp().equals(printer.getPrintIp())) {
								isExist = true;
								break;
							}
						}
						if (isExist == false) {
							mPrinterList.add(printer);
							isAddRet = true;
						}
					}
					/**
					 * 假如特定List的内容被Add过,就自动的调用全量回调
					 */
					if (isAddRet == true) {
						for (ISearchCallback callback : new ArrayList<ISearchCallback>(funSearchCallbackList)) {
							if (callback != null) {
								callback.onPrinterFinish(mPrinterList);
							}
						}
					}

					// The requesting callback gets only this lookup's filtered result, which is
					// empty when the device's model is not in the filter list; null means no
					// device answered.
					if (callback != null) {
						callback.onPrinterFinish(newPrinterList);
					}
				} else {
					if (callback != null) {
						callback.onPrinterFinish(null);
					}
				}
			}
		});
	}

	/**
	 * Turns a search result into PrintBeans: for each of the first totalCount slots with printer
	 * info, asks PrtManage for the make-model by IP on the calling thread and skips the device
	 * when none comes back. Each bean is named by the make-model, a hyphen and Utils.getIpLast of
	 * the IP.
	 */
	private void fetchPrinterList(final Printer aPrintInfo,
			List<PrintBean> printerList) {
		if (aPrintInfo != null) {
			for (int i = 0; i < aPrintInfo.totalCount; i++) {
				if (aPrintInfo.item[i] == null)
					continue;
				if (aPrintInfo.item[i].m_printerInfo == null)
					continue;
				String ip = aPrintInfo.item[i].m_printerInfo.ip;
				int emulator = aPrintInfo.item[i].emulator;
				String makeModel = mActionThread.getPrtManage()
						.getSpecificPrinterMakeModel(ip);
				Log.i(TAG, "emulator=" + emulator + " =makeModel ="
						+ makeModel + "=ip=" + ip);
				if (makeModel != null) {
					PrintBean bean = new PrintBean();
					bean.setMakeModel(makeModel);
					bean.setPrintEmulator(emulator);
					bean.setPrintIp(ip);
					bean.setPrintNameNoIp(makeModel);
					bean.setPrintName(makeModel + "-" + Utils.getIpLast(ip));
					// List.contains compares with equals, so a make-model with any extra text is
					// dropped here, unlike the substring test in isOldModelPrinter.
					if (sPrinterFilters.contains(makeModel)) {
						printerList.add(bean);
					}
				}
			}
		}
	}

	/**
	 * One adapter handed to PrtManage for all three print callback slots; it forwards each event
	 * to the current job's funPrintCallback and clears isPrinting when the job exits or fails.
	 */
	IPrinterCallback printerCallback = new IPrinterCallback() {
		@Override
		public void onManageWarning(int id) {
			Log.i(TAG, "IPrinterCallback onManageWarning() code == " + id);
			if (funPrintCallback != null) {
				funPrintCallback.onManageWarning(id);
			}
		}

		@Override
		public void replacePaperDlgShow(Handler cmdWaitHandle,
				boolean bPrintFront) {
			Log.i(TAG, "IPrinterCallback replacePaperDlgShow() isPrintFront == "
					+ bPrintFront);
			if (funPrintCallback != null) {
				funPrintCallback.replacePaperDlgShow(cmdWaitHandle, bPrintFront);
			}
		}

		@Override
		public void onLoadingDlgShow(int msg, int page, int copy) {
			Log.i(TAG, "IPrinterCallback onLoadingDlgShow() statusCode == "
					+ msg + ", num = " + page + ", percent = " + copy);
			if (funPrintCallback != null) {
				funPrintCallback.onLoadingDlgShow(msg, page, copy);
			}
		}

		@Override
		public void onLoadingDlgDismiss() {
			Log.i(TAG, "IPrinterCallback onLoadingDlgDismiss()");
			if (funPrintCallback != null) {
				funPrintCallback.onLoadingDlgDismiss();
			}
		}

		@Override
		public void onManageExit(int exitCode, int pagesSucceed) {
			Log.i(TAG, "IPrinterCallback onManageExit() exitCode = " + exitCode
					+ ", totalPages = " + pagesSucceed);
			// Cleared before forwarding, so the caller's onManageExit already sees no print
			// running.
			isPrinting = false;
			if (funPrintCallback != null) {
				funPrintCallback.onManageExit(exitCode, pagesSucceed);
			}
		}

		@Override
		public void onError(int id) {
			// A failure also clears isPrinting before the job callback runs.
			isPrinting = false;
			if (funPrintCallback != null) {
				funPrintCallback.onError(id);
			}
		}
	};

	/**
	 * Receives broadcast search results from PrtManage on whatever thread it calls from, and
	 * rewrites mPrinterList in place.
	 */
	PrtManage.prtManagePrinterCallBack searchCallback = new PrtManage.prtManagePrinterCallBack() {
		@Override
		public void onPrinterFinish(final Printer printer) {
			// A null result empties the list, hands listeners the empty list and leaves the
			// current printer unchanged.
			if (printer == null) {
				mPrinterList.clear();
				for (ISearchCallback callback : new ArrayList<ISearchCallback>(funSearchCallbackList)) {
					if (callback != null) {
						callback.onPrinterFinish(mPrinterList);
					}
				}
				isSearching = false;
			} else {
				Log.i(TAG, "ISearchCallback onPrinterFinish() printer totalCount = " + printer.totalCount);
				// Local entries are rebuilt from the result, then saved cloud printers are merged
				// in with the current one placed first.
				mPrinterList.clear();
				fetchPrinterList(printer, mPrinterList);
				
				List<PrintBean> freshClouldList = ABCPrinter.getInst().getCloudPrinterList(); // 从SP中获取位于SP列表中的云打印机
				ABCPrinter.getInst().addCloudListToCurrentList(freshClouldList); // 添加云打印机到搜索列表中

				PrintBean savingPrinter = SharePerUtils.getSelectedPrinter();
				if (savingPrinter != null) { // 假如从SP中获取得到选中的打印机
					/**
					 * 调整列表项的排列位置
					 */
					if (savingPrinter.getIsCloud() == true && isCurrentCloudPrinterRegistered == false) { 
						adjustListCloudBehindLocal();
					}
				}

				for (ISearchCallback callback : new ArrayList<ISearchCallback>(funSearchCallbackList)) {
					if (callback != null) {
						callback.onPrinterFinish(mPrinterList);
					}
				}
				isSearching = false;

				// Picks the current printer. A saved cloud choice with the flag false selects the
				// first local printer, if any; a saved local choice with no local printer found
				// changes nothing. Otherwise the entry with the saved IP wins, else the first
				// entry, and with nothing saved the first entry; setCurrentPrinter may still
				// refuse it.
				if (mPrinterList != null && mPrinterList.size() != 0) {
					PrintBean sp_printerBean = SharePerUtils.getSelectedPrinter();
					if (sp_printerBean != null) {
						if (sp_printerBean.getIsCloud() == true && isCurrentCloudPrinterRegistered == false) {
							List<PrintBean> localListExn = getLocalPrinterListFromWholeList();
							if (localListExn != null && localListExn.size()> 0) {
								ABCPrinter.getInst().setCurrentPrinter(localListExn.get(0));
							}
						} else {
							if (sp_printerBean.getIsCloud() == false) {
								List<PrintBean> localListExn = getLocalPrinterListFromWholeList();
								if (localListExn == null || localListExn.size() == 0) 
									return;
							}
							boolean fetchSavedRet = false;
							for(PrintBean tPrintBean : mPrinterList) {
								if (tPrintBean.getPrintIp().equals(sp_printerBean.getPrintIp())) {
									ABCPrinter.getInst().setCurrentPrinter(tPrintBean);
									fetchSavedRet = true;
									break;
								}
							}
							if (fetchSavedRet == false) {
								ABCPrinter.getInst().setCurrentPrinter(mPrinterList.get(0));
							}
						}
					} else {
						ABCPrinter.getInst().setCurrentPrinter(mPrinterList.get(0));
					}
				}
			}
		}
	};

	/**
	 * Adapter handed to FlatbedScanManage in two callback slots; forwards each event to
	 * funScanCallback and clears isScanning after finish or error.
	 */
	IScanCallback scanCallback = new IScanCallback() {

		public void replacePaperDlgShow(Handler cmdWaitHandle,
				boolean bPrintFront) {
			Log.d(TAG, "replacePaperDlgShow isPrintFront = " + bPrintFront);
			if (funScanCallback != null) {
				funScanCallback.replacePaperDlgShow(cmdWaitHandle, bPrintFront);
			}
		}

		public void onLoadingDlgShow(int msg, int page, int copy) {
			Log.i(TAG, "onLoadingDlgShow statusCode == , num = " + page
					+ ", percent==" + copy);
			if (funScanCallback != null) {
				funScanCallback.onLoadingDlgShow(msg, page, copy);
			}
		}

		public void onLoadingDlgDismiss() {
			Log.i(TAG, "onLoadingDlgDismiss()");
			if (funScanCallback != null) {
				funScanCallback.onLoadingDlgDismiss();
			}
		}

		public void onFlatbedScanManageFinish(int exitCode) {
			Log.i(TAG, "onFlatbedScanManageFinish() exitCode = " + exitCode);
			if (funScanCallback != null) {
				funScanCallback.onFlatbedScanManageFinish(exitCode);
			}
			// The flag is cleared after the caller's callback runs, so isScanning still reads true
			// inside onFlatbedScanManageFinish.
			isScanning = false;
		}

		@Override
		public void onError(int id) {
			Log.i(TAG, "scan onError() code = " + id);
			if (funScanCallback != null) {
				funScanCallback.onError(id);
			}
			isScanning = false;
		}

	};

	// Start Print
	public synchronized void startPrint(final MoreSettingPrint settings,
			final DocRequireInterface docRequireInterface,
			final IPrinterCallback callback) {
		// Reports ERROR_NO_PRINTER when nothing is selected and queues nothing.
		if (mPrintBean == null) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_NO_PRINTER);
			}
			return;
		}
		// A print is refused when a print is flagged while the printer is not reporting BUSY, or
		// when it reports BUSY while any local print, scan or copy is flagged. A BUSY report with
		// no local flag does not block, nor does a running scan or copy while the printer is not
		// BUSY.
		boolean printingWhileNotBusy = !isPrintBusy() && isPrinting;
		boolean busyWithLocalJob = isPrintBusy()
				&& (isPrinting || isScanning || isCopying);
		if (printingWhileNotBusy || busyWithLocalJob) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_PRINTER_BUSY);
			}
			return;
		}

		Log.i(TAG, "startPrint() printer : " + mPrintBean.getPrintIp());
		// A print counts as running from here; a preview may still be restarted behind a queued one.
		if (!settings.isPreView) {
			isPrinting = true;
		}
		addAction(new Action() {
			@Override
			public void run() {
				Log.i(TAG, "execute print");
				// Raised again here for previews, which skipped the early flag; it stays up until
				// printerCallback reports exit or error.
				isPrinting = true;
				// From here PrtManage events for this job reach this caller's callback.
				funPrintCallback = callback;
				PrtManage prtManage = mActionThread.getPrtManage();
				PrtManage.PrtJobInfo prtJobInfo = prtManage.new PrtJobInfo();
				// Set call back method.
				prtJobInfo.mRequireCallback = docRequireInterface;
				// Set color.
				prtJobInfo.colorMode = 0;
				// Get IP.
				prtJobInfo.ip = mPrintBean.getPrintIp();
				// Get printer's Make model.
				prtJobInfo.makeModel = mPrintBean.getMakeModel();
				// Get printer's emulator.
				if (settings.isPreView) {
					// Preview and real print use emulator values 4 and 15; the emulator recorded
					// during search is not used.
					prtJobInfo.printEmulator = 4;
				} else {
					prtJobInfo.printEmulator = 15;
				}
				// Get Print index.
				prtJobInfo.pageArray = null;
				// Get print resolution.
				if (settings.printModel == Constants.PRINT_MODE_CERTIFICATE) { // 证件模式
					// High quality
					prtJobInfo.quality = 6;
				} else {
					// Normal quality
					prtJobInfo.quality = 5;
				}
				// Get print page size.
				if (settings.PageSize == PrtDrv.CUSTOMSIZE) { // 自定义
					prtJobInfo.pageSize = PrtDrv.CUSTOMSIZE;
					prtJobInfo.customSizeWidth = settings.customWidth;
					prtJobInfo.customSizeHeight = settings.customHeight;
				} else {
					prtJobInfo.pageSize = settings.PageSize;
				}
				// Get print count.
				prtJobInfo.copy = settings.copies;
				// Set print document data.
				prtJobInfo.printDoc = null;
				// nUp keeps PrtJobInfo's default when N-up is off.
				if (settings.isNUp) { // 如果nup打开
					prtJobInfo.nUp = settings.nUP;
				}

				if (settings.isDuplex) { // 是否开启双面
					prtJobInfo.duplexMode = 1;
					prtJobInfo.duplexOrder = settings.duplexOrder;
				} else {
					prtJobInfo.duplexMode = 0;
				}

				prtJobInfo.inputSrcMode = settings.inputSrcMode;
				// Media type
				prtJobInfo.mediaType = settings.mediaType;
				// Auto fit to page
				Log.i("info", "picAuto=" + settings.picAutoFit);
				if (settings.picAutoFit == false) {
					prtJobInfo.picAutoFit = 0;
					prtJobInfo.outputScaling = settings.outputScaling;
					prtJobInfo.alignmentMode = 1;
				} else {
					// Auto-fit uses picAutoFit 2; both branches use alignment 1 and pass
					// outputScaling through.
					prtJobInfo.picAutoFit = 2;
					prtJobInfo.alignmentMode = 1;
					prtJobInfo.outputScaling = settings.outputScaling;

					// A single landscape image is printed in landscape orientation
					if (settings.inputSrcMode == 0
							&& docRequireInterface != null) {
						int total = docRequireInterface
								.RequireDocTotalPageNumberCallback(null, 1);
						if (total == 1) {
							String path = docRequireInterface
									.RequirePrintDataCallback(null, 1, 1, null,
											1);
							if (path != null) {
								// inJustDecodeBounds makes decodeFile fill only outWidth and
								// outHeight without allocating pixels; a 4000 by 3000 image sets
								// nup_orientation 1, a 3000 by 4000 one leaves it unchanged.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inJustDecodeBounds = true;
								BitmapFactory.decodeFile(path, options);
								if (options.outWidth > options.outHeight) {
									prtJobInfo.nup_orientation = 1;
								}
							}
						}
					}
				}

				if (settings.tonerSave) {
					prtJobInfo.tonerSave = 1;
				} else {
					prtJobInfo.tonerSave = 0;
				}

				prtJobInfo.densityAdjustment = settings.densityAdjustment;

				// Start print job.
				int nRet = prtManage.StartPrintJob(prtJobInfo);
				// StartPrintJob's return value is only logged; progress and the outcome come
				// through printerCallback.
				Log.i(TAG, "StartPrintJob result =" + nRet);
			}
		});
	}

	// End Print
	public synchronized void cancelPrint() {
		// Calls ExitPrintJob directly on the caller's thread instead of queuing, so it does not
		// wait behind work on the action thread; getPrtManage can still block until that thread
		// has started.
		Log.i(TAG, "cancelPrint() ");
		mActionThread.getPrtManage().ExitPrintJob();
	}

	// End Search
	public synchronized void cancelSearch() {
		Log.i(TAG, "cancelSearch() ");
		// Posted like any action, so the cancel runs only after work already queued.
		mActionThread.getHandler().post(new Action() {
			@Override
			public void run() {
				mActionThread.getPrtManage().SearchCancel();
			}
		});
	}

	// startCopy
	public synchronized void startCopy(final MoreSettingCopy setting,
			final ICopyCallback mCopyListener) {
		// The busy test comes before the printer test, so a busy state with no printer reports
		// ERROR_PRINTER_BUSY; any local job flag or a BUSY report refuses the copy.
		if (isPrintBusy() || isPrinting || isScanning || isCopying) {
			if (mCopyListener != null) {
				mCopyListener.onError(ICallBack.ERROR_PRINTER_BUSY);
			}
			return;
		}
		if (mPrintBean == null) {
			if (mCopyListener != null) {
				mCopyListener.onError(ICallBack.ERROR_NO_PRINTER);
			}
			return;
		}
		Log.i(TAG, " copy setting call back , ip=" + mPrintBean.getPrintIp());
		isCopying = true;
		addAction(new Action() {
			@Override
			public void run() {
				// Resetting isCopyCanceling and storing copySetting here makes setPrintState and
				// the state listener work from this copy's settings.
				isCopying = true;
				isCopyCanceling = false;
				copySetting = setting;
				int retCode = mSockCmd.NetCopyCmd(mPrintBean.getPrintIp(),
						setting.copies, setting.srcPaperSize, setting.dstPaperSize,
						setting.mediaType, setting.scanMode,
						setting.resolution, setting.nupidMode, setting.scale,
						setting.density);
				Log.i(TAG, "startCopy retcode == " + retCode);
				if (retCode == 0) {
					if (mCopyListener != null) {
						mCopyListener.onCmdSuccess();
					}
					// Once the command is accepted, completion is found by polling SNMP state:
					// first after 2 s, then every second, all on the action thread.
					mActionThread.getHandler().postDelayed(new Runnable() {
						int count = 0;

						@Override
						public void run() {
							int statusCode = getSettings()
									.getABCPrinterStatus(mPrintBean.getPrintIp());
							PrinterState mPrinterState = PrinterService
									.getPrinterStatus(statusCode);
							Log.i(TAG, "Copying state = " + statusCode
									+ ", PrinterState =" + mPrinterState.code);
							// Copies with nupidMode 0 only poll. Success is reported once the
							// state is READY or SLEEP from the twelfth poll on, when count exceeds
							// 10, about 13 s after the command; at once on raw code 98; or when
							// count reaches 20, about 22 s in, whatever the state.
							if (setting.nupidMode == 0) {

								// FIXME:累加计数
								if (count < 20 && mPrinterState.code != 98) {
									if (count > 10
											&& (mPrinterState.code == PrinterState.Code.READY || mPrinterState.code == PrinterState.Code.SLEEP)) {
										isCopying = false;
										if (mCopyListener != null) {
											mCopyListener.onSuccess();
										}
										return;
									} else {
										mActionThread.getHandler()
												.postDelayed(this,
														1000L);
										count++;
									}
								} else {
									isCopying = false;
									if (mCopyListener != null) {
										mCopyListener.onSuccess();
									}
								}
								return;
							}

							// For other modes, seeing one of these copy codes swaps polling for a
							// state listener and no further poll is posted; otherwise the same
							// count rules apply as for nupidMode 0, without the code 98 exit.
							if (mPrinterState.code == PrinterState.Code.COPY_PLACE_NEXT_PAGE
									|| mPrinterState.code == PrinterState.Code.COPY_PRINTING
									|| mPrinterState.code == PrinterState.Code.COPY_SCANNING) {
								final boolean isIdCardCopy = setting.nupidMode == 4;

								// registerStateListener calls onStateChanged at once with the
								// current state, so the listener may act on the state already
								// reported before any new update arrives.
								registerStateListener(new IPrinterChangedCallback() {
									boolean isReplacedPage;
									boolean isCopyRunning;

									@Override
									public void onPrinterChanged(
											PrintBean printer) {
									}

									@Override
									public void onStateChanged(
											PrinterState status) {
										Log.i(TAG, "onStateChanged state="
												+ status.code);

										// Listener flow: 97 prompts for the next page, and 96
										// after a prompt means the page was replaced. Any other
										// code after a prompt ends the copy. 99 marks a cancel,
										// and 98 or 96 marks a running copy. A following 0 or 2
										// ends either.
										if (status.code == PrinterState.Code.COPY_PLACE_NEXT_PAGE) {
											if (mCopyListener != null) {
												mCopyListener
														.onReplaceNextPage(
																setting,
																isIdCardCopy);
											}
											isReplacedPage = true;
										} else if (isReplacedPage
												&& status.code == PrinterState.Code.COPY_SCANNING) {
											if (mCopyListener != null) {
												mCopyListener
														.onCompleteReplacePage(isIdCardCopy);
											}
										} else if (isReplacedPage) {
											isCopying = false;
											final IPrinterChangedCallback callback = this;
											// Removal is posted 500 ms later because this runs
											// inside setPrintState's loop over the listener list;
											// removing now would change the list mid-iteration and
											// make that loop throw
											// ConcurrentModificationException.
											mActionThread.getHandler()
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	unregisterStateListener(callback);
																}
															}, 500);

											if (mCopyListener != null) {
												mCopyListener.onSuccess();
											}
										} else if (status.code == PrinterState.Code.COPY_CANCELING) {
											isCopyCanceling = true;
										} else if (status.code == PrinterState.Code.COPY_PRINTING || status.code == PrinterState.Code.COPY_SCANNING) {
											isCopyRunning = true;
										} else if ((isCopyCanceling || isCopyRunning)
												&& (status.code == PrinterState.Code.READY || status.code == PrinterState.Code.SLEEP)) {
											isCopying = false;
											isCopyCanceling = false;
											final IPrinterChangedCallback callback = this;
											// Same deferred removal as above; the flags are
											// cleared first so another copy may start at once.
											mActionThread.getHandler()
													.postDelayed(
															new Runnable() {
																@Override
																public void run() {
																	unregisterStateListener(callback);
																}
															}, 500);

											if (mCopyListener != null) {
												mCopyListener.onSuccess();
											}
										}
									}

									@Override
									public void onTonverChanged(int level) {
									}
								});
							} else {
								// FIXME: 重复了过程..又增加更多的count
								if (count < 20) {
									if (count > 10
											&& (mPrinterState.code == PrinterState.Code.READY || mPrinterState.code == PrinterState.Code.SLEEP)) { // READY
																										// STATUS
										isCopying = false;
										if (mCopyListener != null) {
											mCopyListener.onSuccess();
										}
										return;
									} else {
										mActionThread.getHandler()
												.postDelayed(
														this,
														1000L);
										count++;
									}
								} else {
									isCopying = false;
									if (mCopyListener != null) {
										mCopyListener.onSuccess();
									}
								}
							}
						}
					}, 2000);
				} else {
					// When the command itself fails, the flag is dropped after the error has been
					// reported.
					Log.i(TAG, "copy setting call back failed");
					if (mCopyListener != null) {
						mCopyListener.onError(retCode);
					}
					isCopying = false;
				}
			}
		});
	}

	// startScan
	public synchronized void startScan(final MoreSettingScan setting,
			final IScanCallback callback, final String scanOutputJPGFileName,
			final String scanOutputPNGFileName) {
		// Unlike startCopy, the printer test comes before the busy test.
		if (mPrintBean == null) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_NO_PRINTER);
			}
			return;
		}
		Log.i("info", "mScanCallback=" + funScanCallback + "=ip="
				+ mPrintBean.getPrintIp());
		if (isPrintBusy() || isPrinting || isScanning || isCopying) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_PRINTER_BUSY);
			}
			return;
		}
		// Set before queuing so a second start, or setCurrentPrinter, is refused even before this
		// action runs.
		isScanning = true;
		addAction(new Action() {
			@Override
			public void run() {
				isScanning = true;
				funScanCallback = callback;
				int lowResolution = 0;
				// lowResolution is 1 only for a make-model that isOldModelPrinter does not match
				// with scanQuality 0; matched models always get 0.
				if (isOldModelPrinter() == false
						&& setting.scanQuality == 0) {
					lowResolution = 1;
				}
				// A new FlatbedScanManage per scan gets the shared SockCmd and scanCallback in two
				// slots; cancelScan aborts whichever one was created last.
				mScanManage = new FlatbedScanManage(VOPApplication.getInst()
						.getApplicationContext(), scanCallback, scanCallback,
						mSockCmd, mPrintBean.getPrintIp(),
						scanOutputJPGFileName, scanOutputPNGFileName,
						setting.contrastValue, setting.brightnessValue,
						setting.resolutionValue, setting.documentTypeValue,
						setting.paperSizeValue, setting.colorModeValue,
						lowResolution);
				mScanManage.flatbedScan();
			}
		});
	}

	// Cancel scan
	public synchronized void cancelScan() {
		Log.d(TAG, "cancelScan() state ==" + getPrintState());
		// Queued behind earlier actions; nothing happens when no scan was ever started.
		mActionThread.getHandler().post(new Action() {
			@Override
			public void run() {
				Log.d(TAG, "execute cancelScan()");
				if (mScanManage != null) {
					mScanManage.abortFlatbedScan();
				}
			}
		});
	}

	/**
	 * Reports ERROR_NO_PRINTER or ERROR_PRINTER_BUSY through the callback and returns false; only
	 * the reported BUSY state counts, not the local job flags.
	 */
	private boolean checkState(ICallBack callback) {
		if (mPrintBean == null) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_NO_PRINTER);
			}
			return false;
		}
		Log.i(TAG, "Settings checkState() ip = " + mPrintBean.getPrintIp());
		if (isPrintBusy()) {
			if (callback != null) {
				callback.onError(ICallBack.ERROR_PRINTER_BUSY);
			}
			return false;
		}
		return true;
	}

	/**
	 * Queued, so the printer checked is the one current when the action runs. Cloud printers are
	 * asked over HTTP and any failure, including an unparseable reply, becomes ERROR_NO_PRINTER;
	 * local printers use the user-center command and report its non-zero code.
	 */
	public void getPrinterBasicInfomation(final ISettingCallback callback) {
		addAction(new Action() {
			@Override
			public void run() {
				if (mPrintBean == null) {
					if (callback != null) {
						callback.onError(ICallBack.ERROR_NO_PRINTER);
					}
					return;
				}
				if (mPrintBean.getIsCloud()) {
					String baseUrl = mPrintBean.getCloudBaseUrl();
					String printerCode = mPrintBean.getPrintIp();
					HttpResponse resp = HttpGetThread.getCloudPrinterInfo(
							baseUrl, printerCode);
					if (resp == null) {
						if (callback != null) {
							callback.onError(ICallBack.ERROR_NO_PRINTER);
						}
					} else {
						PrinterBasicInfo printerBasicInfo = parseCloudPrinterInfoRespond(resp);
						if (printerBasicInfo != null) {
							if (callback != null) {
								callback.onSuccess(printerBasicInfo);
							}
						} else {
							if (callback != null) {
								callback.onError(ICallBack.ERROR_NO_PRINTER);
							}
						}
					}
				} else {
					Log.i(TAG, "execute getPrinterBasicInfomation() ip = "
							+ mPrintBean.getPrintIp());
					Log.i("Tod", "execute getPrinterBasicInfomation() ip = "
							+ mPrintBean.getPrintIp());
					PrinterBasicInfo printerInfo = new PrinterBasicInfo();
					int code = mSockCmd
							.PreGetPrinterUserCenter(mPrintBean.getPrintIp());
					Log.i("Tod", "execute PreGetPrinterUserCenter() code : "
							+ code);

					if (code != 0) {
						if (callback != null) {
							callback.onError(code);
						}
						return;
					}

					// These getters are read only after PreGetPrinterUserCenter returned 0.
					printerInfo.printerId = mSockCmd.Get2ndSerialNo();
					printerInfo.tonerId = mSockCmd.GetSerialNo4AIO();
					printerInfo.printedCount = mSockCmd.GetPrinterTotalCount();

					Log.i("Tod", "Get2ndSerialNo : " + printerInfo.printerId);
					Log.i("Tod", "tonerId : " + printerInfo.tonerId);
					Log.i("Tod", "printedCount : " + printerInfo.printedCount);

					// The toner level comes from SNMP, not the socket command; zero or negative
					// results become -1, so 0 reports -1 and 35 stays 35.
					int tonerLevle = mSnmp.GetTonerLevel(mPrintBean.getPrintIp());
					if (tonerLevle <= 0) {
						tonerLevle = -1;
					}
					printerInfo.tonerLevel = tonerLevle;
					Log.i("Tod", "tonerLevel : " + printerInfo.tonerLevel);
					if (callback != null) {
						callback.onSuccess(printerInfo);
					}
				}
			}
		});
	}

	/**
	 * Posts to the action thread and returns true; the call may block until the thread's handler
	 * exists.
	 */
	public boolean addAction(Action action) {
		mActionThread.getHandler().post(action);
		return true;
	}

	/**
	 * Posts quit to the looper, then drops references and the singleton so the next getInst
	 * creates a new instance and thread; the listener lists stay on the old object.
	 */
	public void release() {
		mActionThread.exit();
		mActionThread = null;
		mPrintBean = null;
		mPrinterList.clear();
		instance = null;
		mSnmp = null;
		mSockCmd = null;
		mScanManage = null;
		copySetting = null;
	}

	/**
	 * 从SP中初始化所有的云打印机
	 * 
	 * @return
	 */
	public List<PrintBean> getCloudPrinterList() {
		// Builds a bean for each saved entry and marks it cloud whatever its saved isCloud value;
		// returns null when nothing is saved. convertSavingListToPrinterList maps a given list the
		// same way.
		List<SavingPrinterBean> sp_printerList = SharePerUtils.getPrinterListFromSP();
		if (sp_printerList == null) 
			return null;

		List<PrintBean> printerList = new ArrayList<PrintBean>();
		for (SavingPrinterBean tBean : sp_printerList) {
			PrintBean bean = new PrintBean();
			bean.setPrintIp(tBean.ip_id);
			bean.setIsCloud(true);
			bean.setPrintName(tBean.name_alias);
			bean.setMakeModel(tBean.makeModel);
			bean.setCloudBaseUrl(tBean.baseUrl);
			printerList.add(bean);
		}
		return printerList;
	}

	/**
	 * 根据当前的Selected打印机，对局域网搜索的结果列表进行顺序调整 Tips: 即是将Selected打印机放到第一项，而其它的打印机顺着往下排序
	 */
	public void adjustPrinterListOrder() {
		// Rebuilds the list as the entry whose IP matches the saved selection, then local entries,
		// then cloud entries, each group in its existing order: [C1, L1, L2] with L2 saved becomes
		// [L2, L1, C1]. The result is a new list object.
		List<PrintBean> adjustList = new ArrayList<PrintBean>();
		PrintBean selectedPrintBean = SharePerUtils.getSelectedPrinter();
		if (selectedPrintBean != null) {
			String printId = selectedPrintBean.getPrintIp();
			if (!printId.isEmpty()) {
				for (PrintBean tPrintBean : mPrinterList) {
					String tPrintIp = tPrintBean.getPrintIp();
					if (printId.equals(tPrintIp)) {
						adjustList.add(tPrintBean);
						// The break right after removing means the for-each iterator is never
						// advanced after the change, so no ConcurrentModificationException is
						// thrown.
						mPrinterList.remove(tPrintBean);
						break;
					}
				}
			}
		}

		for (PrintBean tPrintBean : mPrinterList) {
			if (tPrintBean.getIsCloud() == false)
				adjustList.add(tPrintBean);
		}

		for (PrintBean tPrintBean : mPrinterList) {
			if (tPrintBean.getIsCloud())
				adjustList.add(tPrintBean);
		}
		mPrinterList = adjustList;
	}

	/**
	 * 从SP列表里加载手动添加的内容，并将该内容与Selected打印机做组合
	 * 
	 * @param selectedBean
	 *            ：Selected打印机
	 * @return
	 */
	public List<PrintBean> createPrinterListFromSP(PrintBean selectedBean) {
		List<SavingPrinterBean> sp_printerList = SharePerUtils.
				getPrinterListFromSP();
		List<PrintBean> tmpList = new ArrayList<PrintBean>();
		// Puts the selected bean first, then each saved entry except the one with the selected IP,
		// keeping each entry's saved isCloud flag.
		if (selectedBean != null) {
			tmpList.add(selectedBean);
		}

		if (sp_printerList == null) {
			return tmpList;
		}

		for (SavingPrinterBean tBean : sp_printerList) {
			if (selectedBean != null
					&& tBean.ip_id.equals(selectedBean.getPrintIp())) {
				;
			} else {
				PrintBean bean = new PrintBean();
				bean.setPrintName(tBean.name_alias);
				bean.setMakeModel(tBean.makeModel);
				bean.setPrintIp(tBean.ip_id);
				bean.setIsCloud(tBean.isCloud);
				bean.setCloudBaseUrl(tBean.baseUrl);
				tmpList.add(bean);
			}
		}
		return tmpList;
	}

	/**
	 * 将指定的额外列表内容整合到特定列表中
	 * 
	 * @param outList
	 *            《注意这是参数类型》,有引用传递的性质
	 */
	public void mergeListToPrinterList(List<PrintBean> outList) {
		// With no list yet, the argument object itself becomes mPrinterList, so later edits to
		// either affect both; otherwise its items are appended in order.
		if (mPrinterList == null) {
			mPrinterList = outList;
		} else {
			for (PrintBean tBean : outList) {
				mPrinterList.add(tBean);
			}
		}
	}

	/**
	 * 将指定的云打印机列表内容聚拢到广域网的特定列表中
	 * 
	 * @param cloudList
	 */
	public void addCloudListToCurrentList(List<PrintBean> cloudList) {
		// Result order: the cloud entry whose IP equals the current printer's, then the existing
		// local entries, then the remaining cloud entries; cloud entries already listed are
		// dropped. [L1, Cx] merged with [C1, C2] while C2 is current becomes [C2, L1, C1]. The
		// matched entry is removed from the caller's cloudList.
		if (cloudList == null) {
			return;
		}
		if (mPrinterList == null) { // FIXME: 覆盖性调用，此处改为Add猜想会比较妥当
			mPrinterList = cloudList;
		} else {
			int outListLength = cloudList.size();
			// An empty cloud list leaves the existing list, including its old cloud entries,
			// untouched.
			if (outListLength == 0) 
				return;
			List<PrintBean> internalList = new ArrayList<PrintBean>();

			PrintBean tmpPrintBean = null;
			for (int i = 0; i < mPrinterList.size(); i++) {
				tmpPrintBean = mPrinterList.get(i);
				if (tmpPrintBean.getIsCloud() == false) {
					internalList.add(tmpPrintBean);
				}
			}

			mPrinterList.clear();
			PrintBean selectedPrintBean = ABCPrinter.getInst()
					.getCurrentPrinter();
			if (selectedPrintBean != null) {
				for (int i = 0; i < outListLength; i++) {
					PrintBean outPrinterBean = cloudList.get(i);
					if (outPrinterBean.getPrintIp().equals(selectedPrintBean.getPrintIp())) {
						mPrinterList.add(outPrinterBean);
						cloudList.remove(i);
						break;
					}
				}
			}

			mergeListToPrinterList(internalList);
			mergeListToPrinterList(cloudList);
		}
	}

	/**
	 * 由外至内，将列表项进行排列组合
	 * 
	 * @param inList
	 * @param outList
	 */
	public void mergeAllToPrinterList(List<PrintBean> inList,
			List<PrintBean> outList) {
		// Appends both lists, then adjustPrinterListOrder replaces mPrinterList with a reordered
		// new list.
		mergeListToPrinterList(inList);
		mergeListToPrinterList(outList);
		adjustPrinterListOrder();
	}

	/**
	 * 由众多的回调接口告知列表数据有更新
	 */
	public void refreshListView() {
		// Pushes the current list to each search listener, iterating a copy so listeners may
		// unregister during the call.
		for (ISearchCallback callback : new ArrayList<ISearchCallback>(funSearchCallbackList)) {
			if (callback != null) {
				callback.onPrinterFinish(mPrinterList);
			}
		}
	}

	public CloudPrintRequest startCloudPrint(Context context,
			boolean isPreview, boolean isPrintUrl,
			String jobUrl, String jobId,
			List<String> fileList,
			CloudPrintRequest.OnCloudPrintRequestListener specificListener,
			MoreSettingPrint msp) {
		// isPrinting is set only when this is not a preview. mPrintBean and msp must be
		// non-null.
		if (isPreview == false) {
			isPrinting = true;
		}
		// The request takes the cloud base URL and printer code from the current printer and page
		// size, media, copies, N-up, fit, range and quality from msp; RequestManager sends it and
		// results reach specificListener, while the returned request lets the caller keep hold of
		// the job.
		CloudPrintRequest request = new CloudPrintRequest(
				context,
				mPrintBean.getCloudBaseUrl(),
				mPrintBean.getPrintIp(),
				isPreview,
				isPrintUrl,
				jobUrl,
				jobId,
				msp.PageSize,
				msp.mediaType,
				msp.copies,
				msp.nUP,
				msp.picAutoFit,
				msp.pageRange,
				msp.printQuality,
				fileList,
				specificListener);

		RequestManager.getInstance().sendRequest(request);

		return request;
	}

	public List<PrintBean> convertSavingListToPrinterList(
			List<SavingPrinterBean> inList) {
		if (inList == null)
			return null;

		List<PrintBean> printerList = new ArrayList<PrintBean>();
		for (SavingPrinterBean tBean : inList) {
			PrintBean bean = new PrintBean();
			bean.setPrintIp(tBean.ip_id);
			bean.setIsCloud(true);
			bean.setPrintName(tBean.name_alias);
			bean.setMakeModel(tBean.makeModel);
			bean.setCloudBaseUrl(tBean.baseUrl);
			printerList.add(bean);
		}
		return printerList;
	}

	/**
	 * Reads the whole body as UTF-8; any exception while reading or parsing gives null.
	 */
	private PrinterBasicInfo parseCloudPrinterInfoRespond(HttpResponse resp) {
		if (resp == null)
			return null;
		PrinterBasicInfo pInfo = null;
		try {
			String responseString = EntityUtils.toString(resp.getEntity(),
					"UTF-8");
			Log.i("CloudPrinterInfo", responseString);
			pInfo = parseCloudPrinterInfoResondString(responseString);
			return pInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private PrinterBasicInfo parseCloudPrinterInfoResondString(String inStr) {
		if (inStr == null)
			return null;
		try {
			// getString and getInt throw JSONException when a key is missing or cannot be
			// converted, so all eight keys must be present or the result is null; only qrcodestr,
			// inklevel, totalprint and tonerid are copied into the result.
			JSONObject jsonObj = new JSONObject(inStr);
			String printerName = jsonObj.getString("name");
			String makeModel = jsonObj.getString("model");
			String qrcodeString = jsonObj.getString("qrcodestr");
			String printerStatus = jsonObj.getString("status");
			String message = jsonObj.getString("message");
			String tonerId = jsonObj.getString("tonerid");
			int totalPrintCount = jsonObj.getInt("totalprint");
			int inkLevle = jsonObj.getInt("inklevel");

			PrinterState parserResult = PrinterState.getPrinterStateByString(printerStatus);

			PrinterBasicInfo pInfo = new PrinterBasicInfo();
			pInfo.printerId = qrcodeString;
			pInfo.tonerLevel = inkLevle;
			pInfo.printedCount = totalPrintCount;
			pInfo.tonerId = tonerId;
			return pInfo;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void adjustListCloudBehindLocal() {
		// Needs at least two entries: for an empty list the filter methods return mPrinterList
		// itself, and clearing it would also clear their result. The list becomes local entries
		// then cloud entries, each in existing order.
		if (mPrinterList == null || mPrinterList.size() < 2)
			return;
		List<PrintBean> innerList = getLocalPrinterListFromWholeList();
		List<PrintBean> outList = getCloudPrinterListFromWholeList();
		mPrinterList.clear();
		mergeListToPrinterList(innerList);
		mergeListToPrinterList(outList);
	}

	public void setCloudPrinterAsDefault(PrintBean selectedBean,
			ISearchCallback cb) {
		// Makes the bean current, which may be refused while a job runs, reloads saved cloud
		// printers so the current one sorts first, registers cb and pushes the list to each search
		// listener.
		ABCPrinter.getInst().setCurrentPrinter(selectedBean);
		List<PrintBean> extraListExn = ABCPrinter.getInst().getCloudPrinterList();
		ABCPrinter.getInst().addCloudListToCurrentList(extraListExn);
		ABCPrinter.getInst().registerSearchListener(cb);
		ABCPrinter.getInst().refreshListView();
	}

	public boolean isOldModelPrinter() {
		boolean retValue = false;
		// Substring test of the current make-model against the first five filter entries. The
		// first entry is a prefix of the last one, so a make-model containing the last entry's
		// full string stops the loop at the first entry and counts as not old.
		if (mPrintBean != null) {
			String makeModelString = mPrintBean.getMakeModel();
			if (makeModelString != null) {
				// The first five filter entries are the old models
				for (int i = 0; i < 5; i++) {
					if (makeModelString.contains(sPrinterFilters.get(i))) {
						if (makeModelString
								.contains("Lenovo M7208W Pro")) {
							break;
						} else {
							retValue = true;
							break;
						}
					}
				}
			}
		}
		return retValue;
	}

	/**
	 * 当将一个打印机由Ip的搜索模式，变更为广播模式的时候，原先的广域网列表需要挑选出一个特定的列表项进行替换
	 * 
	 * @param targetIp
	 * @param toReplacePrinter
	 */
	public void replacePrinterInCurrentList(String targetIp,
			PrintBean toReplacePrinter) {
		// Replaces the first entry whose IP equals targetIp in place, keeping its position;
		// nothing changes when no entry matches or the list is empty.
		if (mPrinterList == null || mPrinterList.size() < 1)
			return;
		for (int i = 0; i < mPrinterList.size(); i++) {
			PrintBean tPrinterBean = mPrinterList.get(i);
			if (tPrinterBean != null) {
				if (tPrinterBean.getPrintIp().equals(targetIp)) {
					mPrinterList.set(i, toReplacePrinter);
					break;
				}
			}
		}
	}

}
