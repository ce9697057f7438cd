/*
 * Parses the personal-info JSON reply into one object holding the user, the supported modules, the
 * benefits, the rank flag and the two skin values. parse fills only the parts whose keys are
 * present, so absent sections stay null, or false for hasRank. The static key tables decide which
 * modules survive parsing: isSupported is true only when getFunctionCode maps a key to a nonzero
 * value. getDisplayName gives a text for the same eleven keys. code and tag come from the HTTP
 * result and are set before parsing.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.model;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CookieStore;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.suspend.log.FloatLogger;

import app.json.JsonArray;
import app.json.JsonException;
import app.json.JsonObject;

import java.util.ArrayList;

public class PersonalResult {

    /**
     * Set by parse from its packageName argument; it is also the module package when an entry has
     * no "packname".
     */
    public String packageName;
    public String tag;

    public String skinVertical;
    public String skinHorizontal;

	/**
	 * 0 means the request succeeded, and only then does PersonalInterfaceTask call parse.
	 */
	public int code; /* 高浮调用是否成功 */
	public UserInfo user; /* 用户信息 */
	/**
	 * Raw list of ModuleItem objects built by parse; null when the reply has no "module" key.
	 */
	public ArrayList modules;
	public boolean hasRank;
	/**
	 * Raw list of Benefit objects; null when the reply has no "benefit" key.
	 */
	public ArrayList benefits;

    /**
     * Empty or null keys are rejected before the table lookup; e.g. "Gift" is supported because
     * matching ignores case, while "shop" maps to 0 and is not.
     */
    public static boolean isSupported(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        int functionCode = getFunctionCode(key);
        return functionCode != 0;
    }

    // 0 means the module key is not supported
    public static int getFunctionCode(String key) {
        if (TextUtils.isEmpty(key)) {
            return 0;
        }

        // Each comparison ignores case, so "WALLET" and "wallet" give the same code; unknown keys
        // fall through and keep 0.
        int ret = 0;
        if ("wallet".compareToIgnoreCase(key) == 0) {
            ret = 67108972;
        } else if ("gift".compareToIgnoreCase(key) == 0) {
            ret = 67108953;
        } else if ("service".compareToIgnoreCase(key) == 0) {
            ret = 67108982;
        } else if ("activity".compareToIgnoreCase(key) == 0) {
            ret = 67108931;
        } else if ("officialsite".compareToIgnoreCase(key) == 0) {
            ret = 67109002;
        } else if ("strategy".compareToIgnoreCase(key) == 0) {
            ret = 67108999;
        } else if ("bbs".compareToIgnoreCase(key) == 0) {
            ret = 67108933;
        } else if ("friend".compareToIgnoreCase(key) == 0) {
            ret = 67108947;
        } else if ("gold".compareToIgnoreCase(key) == 0) {
            ret = 67108955;
        } else if ("vmall".compareToIgnoreCase(key) == 0) {
            ret = 67109000;
        } else if ("webview".compareToIgnoreCase(key) == 0) {
            ret = 67109003;
        }
        return ret;
    }
    
    /**
     * Uses the same keys as getFunctionCode and returns "" for both an empty and an unknown key,
     * so the text alone cannot tell the two apart.
     */
    public static String getDisplayName(String key) {
    	if (TextUtils.isEmpty(key)) {
    		return "";
    	}

    	String ret = "";
    	if ("wallet".compareToIgnoreCase(key) == 0) {
    		ret = "360钱包";
    	} else if ("gift".compareToIgnoreCase(key) == 0) {
    		ret = "我的礼包";
    	} else if ("service".compareToIgnoreCase(key) == 0) {
    		ret = "贴心客服";
    	} else if ("activity".compareToIgnoreCase(key) == 0) {
    		ret = "活动专区";
    	} else if ("officialsite".compareToIgnoreCase(key) == 0) {
    		ret = "官网";
    	} else if ("strategy".compareToIgnoreCase(key) == 0) {
    		ret = "攻略";
    	} else if ("bbs".compareToIgnoreCase(key) == 0) {
    		ret = "游戏论坛";
    	} else if ("friend".compareToIgnoreCase(key) == 0) {
    		ret = "我的好友";
    	} else if ("gold".compareToIgnoreCase(key) == 0) {
    		ret = "金币商城";
    	} else if ("vmall".compareToIgnoreCase(key) == 0) {
    		ret = "Vip特权";
    	} else if ("webview".compareToIgnoreCase(key) == 0) {
    		ret = "推广";
    	}
    	return ret;
    }

    public String getPackageName() {
        return packageName;
    }

    public UserInfo getUser() {
        return user;
    }

    public String getSkinVertical() {
        return skinVertical;
    }

    public String getSkinHorizontal() {
        return skinHorizontal;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setBenefits(ArrayList benefits) {
        this.benefits = benefits;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSkinVertical(String skinVertical) {
        this.skinVertical = skinVertical;
    }

    public void setSkinHorizontal(String skinHorizontal) {
        this.skinHorizontal = skinHorizontal;
    }

	public ArrayList getModules() {
		return modules;
	}

	public void setModules(ArrayList modules) {
	    this.modules = modules;
	}

	public int getCode() {
		return code;
	}

	public ArrayList getBenefits() {
		return benefits;
	}

	public void setHasRank(boolean hasRank) {
		this.hasRank = hasRank;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public void setCode(int code) {
		this.code = code;
	}

	/**
	 * Fills result from json and returns it. Empty json returns result unchanged, even when it is
	 * null, and packageName is not applied. A null result is replaced by a new object. A
	 * JsonException is caught and printed, and the partly filled result is still returned, so
	 * sections parsed before the bad one are kept.
	 */
	public static PersonalResult parse(String json, PersonalResult result, String packageName) {
		if (TextUtils.isEmpty(json)) {
			return result;
		}
		if (null == result) {
			result = new PersonalResult();
		}
		// Set before parsing, so it holds even when the JSON is malformed.
		result.setPackageName(packageName);

		try {
			JsonObject jsonObject = new JsonObject(json);

			if (jsonObject.has("hasrank")) {
				// hasrank counts as true only for the value 1; any other value gives false.
				result.setHasRank(1 == jsonObject.optInt("hasrank"));
			}

			if (jsonObject.has("user")) {
				// getJSONObject throws when "user" is not an object, which ends parsing here and
				// skips modules, benefits and skins.
				JsonObject userObject = jsonObject.getJSONObject("user");
				UserInfo user = new UserInfo();
				user.setQid(userObject.optString("qid"));
				user.setNick(userObject.optString("nick"));
				user.setAvatar(userObject.optString("avatar"));
				user.setAvatarLarge(userObject.optString("avatar_large"));
				user.setWordScore(userObject.optString("word_score"));
				user.setWordInvite(userObject.optString("word_invite"));
				user.setMobile(userObject.optString("mobile"));
				// vip_level defaults to 0, and the VIP and member URL and icon fields default to
				// "", when missing.
				user.setVipLevel(userObject.optInt("vip_level", 0));
				user.setVipUrl(userObject.optString("vip_url", ""));
				user.setMemberIcon(userObject.optString("member_icon", ""));
				user.setMemberUrl(userObject.optString("member_url", ""));
				user.setPaidMemberIcon(userObject.optString("paid_member_icon", ""));
				user.setPaidMemberUrl(userObject.optString("paid_member_url", ""));
				//设置酷云的头像和昵称
				if(CoolCloudLoginManager.getInstance().isCoolCloudSupported()){
                    // When isCoolCloudSupported() is true, a non-empty stored avatar replaces both
                    // avatar sizes and a non-empty stored nick replaces the reply's nick; empty
                    // stored values leave the reply's values in place.
                    String t = CookieStore.getAvatar();
                    String u = CookieStore.getNick();
					if(!TextUtils.isEmpty(t)){
						user.setAvatar(t);
						user.setAvatarLarge(t);
					}
					if(!TextUtils.isEmpty(u)){

						user.setNick(u);
					}
				}
				result.setUser(user);
			}


			if (jsonObject.has("module")) {
				JsonArray modulesArray = jsonObject.getJSONArray("module");
				ArrayList mList = new ArrayList();
				for (int i = 0; i < modulesArray.length(); ++i) {
					JsonObject appObject = modulesArray.ua(i);
					ModuleItem item = new ModuleItem();
					String key = appObject.optString("key");
					// Unsupported keys are logged and skipped, so the list keeps only keys
					// getFunctionCode knows; e.g. entries keyed wallet, shop, gift yield two
					// items.
					if (!isSupported(key)) {
					    FloatLogger.log("PersonalResult", "[unsupport]" + "key==" + key);
                        continue;
                    } else {
                        FloatLogger.log("PersonalResult", "[support]" + "key==" + key);
                    }
					item.setKey(key);
					item.setValue(appObject.optString("value"));
					
					// A missing packname falls back to the packageName passed to parse.
					if (appObject.has("packname")) {
						item.setPackageName(appObject.optString("packname"));
					} else {
						item.setPackageName(packageName);
					}
					
					if (appObject.has("activityname")) {
						item.setActivityName(appObject.optString("activityname"));
					} else {
						item.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
					}
					
					// The function code comes from the entry or defaults to 0x801; the key's code
					// from getFunctionCode is not stored here.
					if (appObject.has("function_code")) {
						item.setFunctionCode(appObject.optInt("function_code"));
					} else {
						item.setFunctionCode(0x801);
					}
					
					if (appObject.has("app_name")) {
						item.setAppName(appObject.optString("app_name"));
					}
					if (appObject.has("sms")) {
					    item.setSms(appObject.optString("sms"));
					}
					if (appObject.has("name")) {
					    item.setName(appObject.optString("name"));
					}
					if (appObject.has("icon")) {
					    item.setIcon(appObject.optString("icon"));
					}
					mList.add(item);
				}
				// The list is empty but not null when the array is empty or every entry is
				// skipped.
				result.setModules(mList);
			}

			if (jsonObject.has("benefit")) {
				JsonArray benefitsArray = jsonObject.getJSONArray("benefit");
				ArrayList bList = new ArrayList();
				for (int i = 0; i < benefitsArray.length(); ++i) {
					JsonObject appObject = benefitsArray.ua(i);
					Benefit item = new Benefit();
					item.setId(appObject.optString("id"));
					item.setIcon(appObject.optString("icon"));
					item.setTitle(appObject.optString("title"));
					item.setContent(appObject.optString("content"));
					item.setUrl(appObject.optString("url"));
					item.setType(appObject.optString("type"));
					String superString = appObject.optString("super");
					// Only "1" ignoring case sets the flag; e.g. "1" gives true, while "0", "true"
					// or a missing value give false.
					item.setSuper(!TextUtils.isEmpty(superString) && superString.compareToIgnoreCase("1") == 0);
					item.setFlag(appObject.optString("flag"));
					bList.add(item);
				}
				result.setBenefits(bList);
			}
			// Skin values are set only when present, so a result passed in keeps its earlier skins
			// otherwise.
			if (jsonObject.has("skin_vertical")) {
			    result.setSkinVertical(jsonObject.optString("skin_vertical"));
			}
			if (jsonObject.has("skin_horizontal")) {
			    result.setSkinHorizontal(jsonObject.optString("skin_horizontal"));
			}
		} catch (JsonException e) {
			e.printStackTrace();
		}

		return result;
	}

}
