/*
 * Keeps a private SharedPreferences file and a PrefsStore file, in a folder on external storage,
 * holding the same entries. The constructor opens both and copies the whole newer side over the
 * other, judged by the timestamp "t" that commit writes, or by "t2" when read-only, then stamps
 * "t2". putString and remove stage changes in editors from prepareEditors. commit writes them,
 * refreshes the handles, and opens external storage late if it has become mounted since. getString
 * reads local first and falls back to the external copy.
 */
package com.zalbetec.core.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zalbetec.core.common.util.StringUtil;

import java.io.File;
import java.util.Map;

public class SyncedPreferences {
	private String prefName = "";
	private String dirName = "";
	private boolean isPrimary = false;
	private boolean externalAvailable = false;// external可用性，是否能读
	private boolean externalWritable = false;// 是否可写

	private SharedPreferences localPrefs = null;
	private PrefsStore externalStore = null;// external的sp
	private SharedPreferences.Editor localEditor = null;
	private PrefsStore.StoreEditor externalEditor = null;
	private Context context = null;
	private StoreFactory externalFactory = null;

	/**
	 * Read-only instances compare "t2" instead of "t" when syncing, and never write "t" on commit.
	 */
	private boolean readOnly = false;
	public SyncedPreferences(Context pContext, String pDirName, String pPrefName,
                             boolean pIsPrimary, boolean pIsReadOnly) {
		// t and t2 start as the local and external "t" stamps; each stays 0 when its side is
		// missing.
		String state = null;
		long t = 0;
		long t2 = 0;
		isPrimary = pIsPrimary;
		readOnly = pIsReadOnly;
		prefName = pPrefName;
		dirName = pDirName;
		context = pContext;
		if (context != null) {
			localPrefs = context.getSharedPreferences(pPrefName, Context.MODE_PRIVATE);
			t = localPrefs.getLong("t", 0);
		}

		// A failure here leaves state null, which is treated below as storage unavailable.
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {

			e.printStackTrace();
		}

		if (!StringUtil.isEmpty(state)) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				externalWritable = true;
				externalAvailable = true;
			} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {

				externalAvailable = true;
				externalWritable = false;
			} else {

				externalWritable = false;
				externalAvailable = false;
			}
		} else {
			externalWritable = false;
			externalAvailable = false;
		}

		// 从external中的sp
		if ((externalAvailable || externalWritable) && context != null
				&& StringUtil.isEmpty(pDirName) == false) {
			externalFactory = openExternal(pDirName);
		}

		if (externalFactory != null) {
			try {
				// Any exception in this block is swallowed, which can leave the external side
				// unopened or unsynced.
				externalStore = externalFactory.open(pPrefName, 0);
				t2 = externalStore.getLong("t", 0);

				if (readOnly == false) {
					// The newer stamp wins. Example: t 1000 and t2 500 copy local over external; t
					// 500 and t2 1000 copy external over local; equal stamps copy local over
					// external. Each target is reopened afterward so its handle shows the copied
					// data.
					if (t > t2)
						{

							copyToStore(localPrefs,
									externalStore);
							externalStore = externalFactory
									.open(pPrefName, 0);
						} else if (t < t2) {
						copyToPrefs(externalStore,
								localPrefs);
						localPrefs = context.getSharedPreferences(pPrefName, Context.MODE_PRIVATE);
					} else if (t == t2) {
						copyToStore(localPrefs,
								externalStore);
						externalStore = externalFactory
								.open(pPrefName, 0);
					}
				} else {// 如果为只读则此t标记为t2
					// Here t and t2 become the "t2" stamps. Example: t 0 and t2 800 copy external
					// into local; t 800 and t2 0, or equal stamps, copy local to external.
					t = localPrefs.getLong("t2", 0);
					t2 = externalStore.getLong("t2", 0);

					if (t < t2 && t > 0) {
						copyToStore(localPrefs,
								externalStore);
						externalStore = externalFactory
								.open(pPrefName, 0);
					} else if (t > t2 && t2 > 0) {
						copyToPrefs(externalStore,
								localPrefs);
						localPrefs = context.getSharedPreferences(pPrefName, Context.MODE_PRIVATE);
					} else if (t == 0 && t2 > 0) {
						copyToPrefs(externalStore,
								localPrefs);
						localPrefs = context.getSharedPreferences(pPrefName, Context.MODE_PRIVATE);
					} else if (t2 == 0 && t > 0) {
						copyToStore(localPrefs,
								externalStore);
						externalStore = externalFactory
								.open(pPrefName, 0);
					} else if (t == t2) {
						copyToStore(localPrefs,
								externalStore);
						externalStore = externalFactory
								.open(pPrefName, 0);
					}
				}
			} catch (Exception e) {
			}
		}

		// Stamps "t2" with the current time in both files when the compared stamps differ or both
		// are 0; read-only instances stamp only when both are 0. Example: t 1000, t2 500, not
		// read-only, writes now to both files.
		if (t != t2 || (t == 0 && t2 == 0)) {
			long tnew = System.currentTimeMillis();

			// 两者时间不一致或都为0时，把t2写为当前时间；
			// readonly为true时，只在两个时间都为0时写入
			if (readOnly == false
					|| (readOnly == true && t == 0 && t2 == 0)) {
				if (localPrefs != null) {
					SharedPreferences.Editor editor = localPrefs.edit();
					// 添加键值对到SharedPreferences文件
					editor.putLong("t2", tnew);
					editor.commit();
				}

				try {
					if (externalStore != null) {
						PrefsStore.StoreEditor editor = externalStore.edit();
						// 添加键值对到PrefsStore文件
						editor.putLong("t2", tnew);
						editor.commit();
					}
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * Also stores the factory in externalFactory, which commit later uses to reopen the store.
	 */
	private StoreFactory openExternal(String pSubFolder) {
		StoreFactory result = null;
		File dir = ensureDir(pSubFolder);
		if (dir != null) {

			result = new StoreFactory(dir.getAbsolutePath());
			externalFactory = result;
		}

		return result;
	}

	// 获取external中的生成的文件夹
	private File ensureDir(String pSubFolder) {
		File result = null;

		// 获取外部存储目录，即SDCard
		File externalDir = Environment.getExternalStorageDirectory();
		if (externalDir != null) {
			// 根据传入的目录名称创建新的目录的完整路径名
			String path = String.format("%s%s%s", externalDir.getAbsolutePath(),
					File.separator, pSubFolder);
			// 根据以上生成的目录路径创建目录
			result = new File(path);
			if (result.exists() == false) {
				result.mkdirs();
			}
		}
		return result;
	}

	/**
	 * Clears the destination, then copies every String, int, long, float and boolean entry, so the
	 * "t" and "t2" stamps travel with the data; values of other types are dropped.
	 */
	private void copyToStore(SharedPreferences pSrc, PrefsStore pDst) {
		if (pSrc == null || pDst == null)
			return;

		// 得到操作PrefsStore文件的属性编辑器
		PrefsStore.StoreEditor edit = pDst.edit();
		if (edit != null) {
			edit.clear();

			String key = null;
			Object value = null;

			Map<String, ?> allPrefs = pSrc.getAll();
			for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();

				if (value instanceof String) {
					edit.putString(key, (String) value);
				} else if (value instanceof Integer) {
					edit.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					edit.putLong(key, (Long) value);
				} else if (value instanceof Float) {
					edit.putFloat(key, (Float) value);
				} else if (value instanceof Boolean) {
					edit.putBoolean(key, (Boolean) value);
				}
			}

			edit.commit();

		}
	}

	// 复制数据到SharedPreferences中
	private void copyToPrefs(PrefsStore pSrc, SharedPreferences pDst) {
		if (pSrc == null || pDst == null)
			return;

		SharedPreferences.Editor edit = pDst.edit();
		if (edit != null) {

			edit.clear();

			String key = null;
			Object value = null;

			Map<String, ?> allPrefs = pSrc.getAll();
			for (Map.Entry<String, ?> entry : allPrefs.entrySet()) {
				key = entry.getKey();
				value = entry.getValue();

				if (value instanceof String) {
					edit.putString(key, (String) value);
				} else if (value instanceof Integer) {
					edit.putInt(key, (Integer) value);
				} else if (value instanceof Long) {
					edit.putLong(key, (Long) value);
				} else if (value instanceof Float) {
					edit.putFloat(key, (Float) value);
				} else if (value instanceof Boolean) {
					edit.putBoolean(key, (Boolean) value);
				}

			}

			edit.commit();

		}
	}

	/**
	 * Commits the external store and, when that returns false, falls back to a full commit(); runs
	 * before every read and every editor preparation.
	 */
	private boolean commitStore() {
		boolean result = false;

		if (externalStore != null) {
			result = externalStore.commit();
			if (result == false) {
				commit();
			}
		}

		return result;
	}

	/**
	 * Editors are created once and reused across calls; the external one is created only when
	 * storage was found writable at construction.
	 */
	private void prepareEditors() {

		if (localEditor == null && localPrefs != null) {
			localEditor = localPrefs.edit();
		}

		if (externalWritable && externalEditor == null && externalStore != null) {
			externalEditor = externalStore.edit();
		}

		commitStore();

	}

	public void putString(String pKey, String pValue) {
		// Empty keys and the reserved "t" key are ignored; values stay staged until commit.
		if (StringUtil.isEmpty(pKey) == false && pKey.equals("t") == false) {
			prepareEditors();
			if (localEditor != null) {
				localEditor.putString(pKey, pValue);
			}

			if (externalEditor != null) {
				externalEditor.putString(pKey, pValue);
			}
		}
	}

	public void remove(String pKey) {
		if (StringUtil.isEmpty(pKey) == false && pKey.equals("t") == false) {
			prepareEditors();

			if (localEditor != null) {
				localEditor.remove(pKey);
			}

			if (externalEditor != null) {
				externalEditor.remove(pKey);
			}

		}
	}

	public boolean commit() {
		boolean result = true;
		long t=System.currentTimeMillis();
		if (localEditor != null) 
		{
			if(readOnly==false && localPrefs!=null)
			{
				// Marks the local data as changed unless read-only, so the next constructor sees
				// it as newer.
				localEditor.putLong("t", t);
			}
			if(localEditor.commit() == false)
			{
				result = false;
			}
			else
			{
				result=true;
			}
		}

		
		if(localPrefs!=null&&context!=null)
		{
			// Reloads the local handle after the write.
			localPrefs = context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
		}
		String state =null;
		
		try {
			state = Environment.getExternalStorageState();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		

		if (StringUtil.isEmpty(state) == false) {
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				// When storage was missing before, the external store is opened now and filled
				// from local, or local is filled from it when read-only; its new editor is not
				// committed in this call.
				if (externalStore == null) {// 外部sp尚未打开时，打开并与本地sp同步
					StoreFactory factory = openExternal(dirName);
					if (factory != null) {

						
						externalStore = factory
								.open(prefName, 0);
						if (readOnly == false) {
							copyToStore(
									localPrefs,
									externalStore);
						}
						else
						{
							copyToPrefs(
									externalStore,
									localPrefs);
						}
						
						externalEditor = externalStore.edit();
					}
				} else {
					if (externalEditor != null) {
					

						if (externalEditor.commit() == false) {
							result = false;
						}
					}
				}
			}

			// Reopens the store through externalFactory so later reads see committed data; errors
			// are ignored.
			if ((state.equals(Environment.MEDIA_MOUNTED))
					|| (state
							.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && externalStore != null)) {
				try {
                    if (externalFactory != null) {
                        externalStore = externalFactory.open(prefName, 0);
                    }
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public String getString(String key) {
		// An empty local value counts as missing, so the external value is returned; the result is
		// "" when neither side has one.
		commitStore();

		if (localPrefs != null) {
			String value = localPrefs.getString(key, "");
			if (StringUtil.isEmpty(value) == false) {
				return value;
			}
		}
		return externalStore != null ? externalStore
				.getString(key, "") : "";
	}

}
