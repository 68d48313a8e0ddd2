/*
 * Computes a ResourceState snapshot for a game, version, ring or plain URL download. Each typed
 * getter first builds an Order through OrderFactory, choosing the update variant when a stored
 * entry for the item already exists. It then asks OrderStateManager for a live order state. Only
 * when there is none does it fall back to the DownloadRecord of the first order link URL that has
 * one. The public getters return a default ResourceState when neither source yields anything, so
 * their callers never receive null; record-based results also depend on which files exist on disk
 * at call time.
 */
package com.welvavan.resource;

import static com.welvavan.framework.base.utils.Preconditions.checkNotNull;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.stream.channel.HpkPaths;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.compressor.utils.xapk.XapkUtils;
import com.welvavan.compressor.utils.zip.ZipPaths;
import com.welvavan.db.DownloadDbHelper;
import com.welvavan.db.RingRecordCache;
import com.welvavan.framework.AppConfig;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.ResourceState.State;
import com.welvavan.version.VersionDbInfo;
import com.welvavan.version.VersionDbManager;
import com.welvavan.version.VersionInfo;

import java.io.File;
import java.io.FilenameFilter;

public class ResourceStateSupplier
{
	private static final String TAG = "ResourceStateSupplier";

	public static int bufferSize = 30 * 1024;

	@NonNull
	static ResourceState getGameState(@NonNull GameInfo game) {
		checkNotNull(game);

		ResourceState state = null;

		// An existing database entry for the app id leads to an update order instead of a fresh
		// one.
		final ResDbInfo resDbInfo = DownloadDbHelper.getInstance().findByAppId(game.appid);

		final Order order;
		if (resDbInfo == null) {
			order = OrderFactory.createGameOrder(game);
		} else {
			order = OrderFactory.createGameUpdateOrder(game, resDbInfo);
		}

		// A null order skips both lookups and falls through to the default state.
		if (order != null) {
			// Live order state takes priority over the stored download record; links are consulted
			// only when the state manager knows nothing about this order.
			state = getOrderState(order);
			if (state == null) {
				state = getGameStateFromLinks(game, order);
			}
		}

		if (state == null) {
			state = new ResourceState();
		}
		return state;
	}

	@NonNull
	static ResourceState getVersionState(@Nullable VersionInfo version) {
		checkNotNull(version);

		ResourceState state = null;

		// Same pattern as getGameState, keyed on the version database entry; the link fallback
		// uses the simple record mapping with no unpack checks.
		final VersionDbInfo versionDbInfo = VersionDbManager.getInstance().queryDbInfo(version);

		final Order order;
		if (versionDbInfo == null) {
			order = OrderFactory.createVersionOrder(version);
		} else {
			order = OrderFactory.createVersionUpdateOrder(version, versionDbInfo);
		}

		if (order != null) {
			state = getOrderState(order);
			if (state == null) {
				state = getVersionStateFromLinks(version, order);
			}
		}

		if (state == null) {
			state = new ResourceState();
		}
		return state;
	}

	@NonNull
	static ResourceState getRingState(@NonNull RingInfo ring) {
		checkNotNull(ring);

		ResourceState state = null;

		// Ring entries come from RingRecordCache rather than the download database helper; the
		// rest mirrors getVersionState, including the simple record mapping.
		final RingDbInfo ringDbInfo = RingRecordCache.getInstance().findById(ring.id);

		final Order order;
		if (ringDbInfo == null) {
			order = OrderFactory.createRingOrder(ring);
		} else {
			order = OrderFactory.createRingUpdateOrder(ring, ringDbInfo);
		}

		if (order != null) {
			state = getOrderState(order);
			if (state == null) {
				state = getRingStateFromLinks(ring, order);
			}
		}

		if (state == null) {
			state = new ResourceState();
		}
		return state;
	}

	@NonNull
	static ResourceState getStateByUrl(@NonNull String url) {
		checkNotNull(url);

		ResourceState state = null;

		// With no Order there is no live state to query, so only the stored record for this exact
		// URL is read.
		final DownloadRecord record = DownloadRecordManager.getInstance().findByUrl(url);
		if (record != null) {
			state = getSimpleStateFromRecord(record);
		}

		if (state == null) {
			state = new ResourceState();
		}
		return state;
	}

	/**
	 * True whenever OrderStateManager tracks this order, whichever state it is in, including one
	 * that getOrderState only logs as unexpected.
	 */
	static boolean hasState(@NonNull Order order) {
		checkNotNull(order);

		final ResourceState state = getOrderState(order);
		return state != null;
	}

	@Nullable
	static ResourceState getOrderState(@NonNull Order order) {
		checkNotNull(order);

		// Stays null when the manager has no state, which the typed getters use as the signal to
		// fall back to stored records.
		ResourceState info = null;

		final OrderState orderState = OrderStateManager.getInstance().findState(order);
		if (orderState != null) {
			// Progress, total, speed and unzip figures are copied only in the branches that set
			// them; other fields keep their ResourceState defaults.
			info = new ResourceState();

			if (orderState.isInitial()) {
				info.state = State.WAITING;
				info.downloadProgress = orderState.getProgress();
				info.downloadTotal = orderState.getTotal();
			} else if (orderState.isActive()) {
				info.state = State.PREPARE;
				info.downloadProgress = orderState.getProgress();
				info.downloadTotal = orderState.getTotal();
			} else if (orderState.isConnecting()) {
				info.state = State.CONNECTING;
				info.downloadProgress = orderState.getProgress();
				info.downloadTotal = orderState.getTotal();
			} else if (orderState.isVerifying()) {
				info.state = State.READING;
				info.downloadProgress = orderState.getProgress();
				info.downloadTotal = orderState.getTotal();
				info.speed = orderState.getSpeed();
			} else if (orderState.isDownloading() || orderState.isCompleted()) {
				info.state = State.CONNECTING_FAILURE;
			} else if (orderState.isFailed()) {
				info.state = State.READ_SUCCESS;
				info.downloadProgress = orderState.getProgress();
				info.downloadTotal = orderState.getTotal();
				info.speed = orderState.getSpeed();
			} else if (orderState.isUnpacking()) {
				info.state = State.UNZIP_PROGRESSING;
				info.unzipProgress = orderState.getUnpackProgress();
				info.unzipTotal = orderState.getUnpackTotal();
			} else if (orderState.isReserved()) {
				info.state = State.POST_HANDLE;
			} else {
				// An unrecognized state still returns a non-null ResourceState with the default
				// state value, so callers will not fall back to records.
				com.welvavan.logger.Logger.w(TAG, "order state unexpected " + orderState);
			}
		}
		return info;
	}

	@Nullable
	private static ResourceState getGameStateFromLinks(@NonNull GameInfo game,
			@NonNull Order order) {
		checkNotNull(game);
		checkNotNull(order);

		DownloadRecord record = null;
		// Links are scanned in order and the first URL with a stored record wins; later links are
		// not checked, and an empty link list yields null.
		for (final Link link : order.getLinks()) {
			record = DownloadRecordManager.getInstance().findByUrl(link.getUrl());
			if (record != null) {
				break;
			}
		}

		// Null when no link has a record, letting getGameState substitute the default state.
		ResourceState info = null;
		if (record != null) {
			info = getStateFromRecord(record, game);
		}
		return info;
	}

	private static ResourceState getVersionStateFromLinks(@Nullable VersionInfo info,
			@Nullable Order order) {
		checkNotNull(info);
		checkNotNull(order);

		DownloadRecord record = null;
		for (final Link link : order.getLinks()) {
			record = DownloadRecordManager.getInstance().findByUrl(link.getUrl());
			if (record != null) {
				break;
			}
		}

		ResourceState ret = null;
		if (record != null) {
			ret = getSimpleStateFromRecord(record);
		}
		return ret;
	}

	@Nullable
	private static ResourceState getRingStateFromLinks(@NonNull RingInfo info,
			@NonNull Order order) {
		checkNotNull(info);
		checkNotNull(order);

		DownloadRecord record = null;
		for (final Link link : order.getLinks()) {
			record = DownloadRecordManager.getInstance().findByUrl(link.getUrl());
			if (record != null) {
				break;
			}
		}

		ResourceState ret = null;
		if (record != null) {
			ret = getSimpleStateFromRecord(record);
		}
		return ret;
	}

	/**
	 * Maps a stored record to a state, then, for a finished download, uses the game's downFileType
	 * to decide whether the required unpacked output exists.
	 */
	private static ResourceState getStateFromRecord(@NonNull DownloadRecord record,
			@NonNull GameInfo game) {
		checkNotNull(record);
		checkNotNull(game);

		ResourceState info = new ResourceState();

		info.downloadProgress = record.progress;
		info.downloadTotal = record.total;

		// A missing target file overrides the error, pause and progress flags; the completion
		// state only picks which deletion state to report.
		File file = new File(record.dir, record.name);
		if (!file.exists()) {
			if (record.state == DownloadRecord.State.COMPLETION.state) {
				info.state = State.FILE_DELETE_DOWNLOAD_COMPLETE;
			} else {
				info.state = State.FILE_DELETE;
			}
		} else if (record.error > 0) {
			info.state = State.DOWNLOAD_ERROR;
			info.error = record.error;
		} else if (record.pause) {
			info.state = State.DOWNLOAD_PAUSE;
		} else if (record.state == DownloadRecord.State.INIT.state) {
			info.state = State.DOWNLOAD_START;
		} else if (record.state == DownloadRecord.State.DOWNLOADING.state) {
			info.state = State.READING;
		} else if (record.state == DownloadRecord.State.COMPLETION.state) {
			// A record state matching none of these branches leaves info.state at its default, and
			// no completed file is set.
			info.state = State.READ_SUCCESS;
		}

		// packed downloads (hpk, zip, xapk) are only done once their unpacked output exists
		if (info.state == State.READ_SUCCESS) {
			// This branch needs the unpacked apk at the path HpkPaths derives from the download
			// URL; the downloaded archive alone is not enough.
			if (game.downFileType == 5) {
				com.welvavan.logger.Logger.d(TAG, "hpk download complete, but not unzip...");

				file = new File(HpkPaths.getApkPath(record.url));
				if (file.exists()) {
					// From API 30 on, the apk's presence alone counts as success. Below that, it
					// also needs either a positive isApkInstalled check or an unzipped mark for
					// this URL in HpkUnzipHistory.
					if (AndroidVersion.isAtLeastApi30()) {
						info.completedFile = file;
						info.state = State.SUCCESS;
					} else {
						final boolean isCompatiable =
								AndroidApkPackage.isApkInstalled(AppConfig.getInstance().getAppContext(), file);
						if (isCompatiable) {
							info.completedFile = file;
							info.state = State.SUCCESS;
						} else {
							if (HpkUnzipHistory.getInstance().isUnzipped(record.url)) {
								info.completedFile = file;
								info.state = State.SUCCESS;
							} else {
								info.state = ResourceState.State.UNZIP_NOT_START;
							}
						}
					}
				} else {
					info.state = ResourceState.State.UNZIP_NOT_START;
				}
			} else if (game.downFileType == 100) {
				com.welvavan.logger.Logger.d(TAG, "zip download complete, but not unzip...");

				file = new File(ZipPaths.getApkPath(record.url));
				if (file.exists()) {
					info.completedFile = file;
					info.state = State.SUCCESS;
				} else {
					info.state = ResourceState.State.UNZIP_NOT_START;
				}
			} else if (game.downFileType == 19) {
				// The temporary xapk directory must exist and hold at least one name ending in
				// ".apk" (case-sensitive endsWith). On success completedFile points at the
				// directory, not at an apk inside it.
				file = new File(XapkUtils.getTmpXapkPath(record.url));
				if (file.exists()) {
					final File needCheckFiles[] = file.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".apk");
						}
					});
					if (StringUtils.isEmpty(needCheckFiles)) {
						info.state = ResourceState.State.UNZIP_NOT_START;
					} else {
						info.completedFile = file;
						info.state = State.SUCCESS;
					}
				} else {
					info.state = ResourceState.State.UNZIP_NOT_START;
				}
			} else {
				// Any other file type is usable as downloaded, so the record's own file becomes
				// the completed file.
				info.completedFile = new File(record.dir, record.name);
				info.state = State.SUCCESS;
			}
		}
		return info;
	}

	/**
	 * Same state mapping as getStateFromRecord, but with no unpack step: a completed record whose
	 * file exists goes straight to SUCCESS with that file.
	 */
	@NonNull
	private static ResourceState getSimpleStateFromRecord(@NonNull DownloadRecord record) {
		checkNotNull(record);

		ResourceState info = new ResourceState();

		info.downloadProgress = record.progress;
		info.downloadTotal = record.total;

		File file = new File(record.dir, record.name);
		if (!file.exists()) {
			if (record.state == DownloadRecord.State.COMPLETION.state) {
				info.state = State.FILE_DELETE_DOWNLOAD_COMPLETE;
			} else {
				info.state = State.FILE_DELETE;
			}
		} else if (record.error > 0) {
			info.state = State.DOWNLOAD_ERROR;
			info.error = record.error;
		} else if (record.pause) {
			info.state = State.DOWNLOAD_PAUSE;
		} else if (record.state == DownloadRecord.State.INIT.state) {
			info.state = State.DOWNLOAD_START;
		} else if (record.state == DownloadRecord.State.DOWNLOADING.state) {
			info.state = State.READING;
		} else if (record.state == DownloadRecord.State.COMPLETION.state) {
			info.state = State.READ_SUCCESS;
		}

		if (info.state == State.READ_SUCCESS) {
			info.completedFile = new File(record.dir, record.name);
			info.state = State.SUCCESS;
		}
		return info;
	}
}
