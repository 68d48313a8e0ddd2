package com.welvavan.controller.resource;

import com.welvavan.compressor.utils.xapk.XapkUtils;
import com.welvavan.compressor.utils.zip.ZipPaths;
import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.record.DownloadRecords;
import com.welvavan.controller.record.manager.DownloadRecordManager;
import com.welvavan.controller.resource.bean.ResTaskInfo;
import com.welvavan.controller.stream.channel.HpkPaths;
import com.welvavan.controller.stream.manager.StreamManager;
import com.welvavan.controller.stream.order.Link;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.order.OrderState;
import com.welvavan.controller.stream.order.OrderStateManager;
import com.welvavan.framework.base.datasource.DataSource;
import com.welvavan.framework.base.datasource.DataSubscriber;
import com.welvavan.framework.base.executors.ExecutorsProvider;
import com.welvavan.framework.base.utils.StringUtils;
import com.welvavan.framework.base.utils.crypto.Md5Utils;
import com.welvavan.logger.Logger;
import com.welvavan.resource.OrderFactory;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download tasks of the download lists. Each task runs as an order of the download engine
 * (StreamManager); its state is read from the engine while it runs and from its download record
 * afterwards, so a task can also be rebuilt from a record after a restart.
 */
public class ResTaskManager {
	private static final String TAG = "ResTaskManager";

	private static ResTaskManager instance;

	private final List<ResTaskInfo> tasks = new CopyOnWriteArrayList<>();
	private final Map<ResTaskInfo, Order> orders = new ConcurrentHashMap<>();

	public static synchronized ResTaskManager getInstance() {
		if (instance == null) {
			instance = new ResTaskManager();
		}
		return instance;
	}

	/**
	 * Starts (or resumes) the download of the task; a task with the same url is replaced.
	 */
	public void addTask(ResTaskInfo info) {
		if (info == null || StringUtils.isEmpty(info.url)) {
			return;
		}
		for (ResTaskInfo task : tasks) {
			if (task != info && info.url.equals(task.url)) {
				forget(task);
			}
		}
		if (!tasks.contains(info)) {
			tasks.add(info);
		}
		final Order order = buildOrder(info);
		orders.put(info, order);
		info.dir = order.getDir();
		if (StreamManager.getInstance().isRunning(order)) {
			refresh(info);
			return;
		}
		info.state = ResTaskInfo.State.WAITING.ordinal();
		DataSource<File> source = StreamManager.getInstance().startDownload(order);
		source.subscribe(new DataSubscriber<File>() {
			@Override
			public void onNewResult(DataSource<File> dataSource) {
				File file = dataSource.getResult();
				if (file != null) {
					info.filePath = file.getAbsolutePath();
					info.localPath = info.filePath;
				}
				refresh(info);
				dataSource.close();
			}

			@Override
			public void onFailure(DataSource<File> dataSource) {
				Logger.e(TAG, "task failed " + info, dataSource.getFailureCause());
				refresh(info);
				if (info.state != ResTaskInfo.State.FILE_DELETE.ordinal()) {
					info.state = ResTaskInfo.State.DOWNLOAD_ERROR.ordinal();
				}
				dataSource.close();
			}

			@Override
			public void onCancellation(DataSource<File> dataSource) {
				refresh(info);
				dataSource.close();
			}

			@Override
			public void onProgressUpdate(DataSource<File> dataSource) {
				refresh(info);
			}
		}, ExecutorsProvider.getCallbackExecutor());
	}

	public void resumeTask(ResTaskInfo info) {
		addTask(info);
	}

	/**
	 * Stops the download and keeps what it got.
	 */
	public void pauseTask(ResTaskInfo info) {
		if (info == null) {
			return;
		}
		StreamManager.getInstance().cancel(orderOf(info), false);
		info.state = ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal();
	}

	/**
	 * Stops the download and forgets the task; its record and file stay.
	 */
	public void removeTask(ResTaskInfo info) {
		if (info != null) {
			forget(info);
		}
	}

	public void deleteTask(ResTaskInfo info) {
		deleteTask(info, true);
	}

	/**
	 * Stops the download, forgets the task and deletes its record; the file too when asked.
	 */
	public void deleteTask(ResTaskInfo info, boolean deleteFile) {
		if (info == null) {
			return;
		}
		Order order = orderOf(info);
		if (deleteFile) {
			StreamManager.getInstance().cancel(order, true);
			if (!StringUtils.isEmpty(info.unzipPath)) {
				new File(info.unzipPath).delete();
			}
		} else {
			StreamManager.getInstance().cancel(order, false);
		}
		DownloadRecords.remove(info.url);
		tasks.remove(info);
		orders.remove(info);
	}

	public ResTaskInfo getTask(String url, int fileType) {
		return findTask(url, fileType);
	}

	public ResTaskInfo getTaskInfo(String url, int fileType) {
		return findTask(url, fileType);
	}

	/**
	 * The task of the url, with its state brought up to date; a download record of the url
	 * without a task becomes a task. Null when there is neither.
	 */
	public ResTaskInfo findTask(String url, int fileType) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		for (ResTaskInfo task : tasks) {
			if (url.equals(task.url)) {
				refresh(task);
				return task;
			}
		}
		DownloadRecord record = DownloadRecordManager.getInstance().getRecord(url);
		if (record == null) {
			return null;
		}
		ResTaskInfo task = new ResTaskInfo();
		task.url = url;
		task.fileType = fileType;
		task.dir = record.dir;
		task.filename = record.name;
		tasks.add(task);
		refresh(task);
		return task;
	}

	private void forget(ResTaskInfo info) {
		Order order = orders.remove(info);
		if (order != null) {
			StreamManager.getInstance().cancel(order, false);
		}
		tasks.remove(info);
	}

	private Order orderOf(ResTaskInfo info) {
		Order order = orders.get(info);
		if (order == null) {
			order = buildOrder(info);
			orders.put(info, order);
		}
		return order;
	}

	private static Order buildOrder(ResTaskInfo info) {
		String name = firstNonEmpty(info.filename, info.finalFileName, info.gameFilename, info.originFilename);
		if (name == null) {
			name = Md5Utils.md5(info.url);
		}
		String dir = StringUtils.isEmpty(info.dir) ? OrderFactory.getSavePath(info.fileType, name) : info.dir;
		Order.OrderBuilder builder = Order.OrderBuilder.create()
				.setDir(dir)
				.setName(name)
				.setFileType(OrderFactory.toFileType(info.fileType))
				.setSuffix(OrderFactory.toSuffix(info.fileType))
				.setOrderType(info.fileType == 20 ? Order.OrderType.RING : Order.OrderType.GAME)
				// An encoded data package is read through the XOR reader.
				.addLink(info.url, info.url.equals(info.dataDownUrl) ? Link.ReaderType.RPK_XOR : Link.ReaderType.NORMAL);
		if (!StringUtils.isEmpty(info.localUrl) && !info.localUrl.equals(info.url)) {
			builder.addLink(info.localUrl, Link.ReaderType.NORMAL);
		}
		return builder.build();
	}

	private static String firstNonEmpty(String... values) {
		for (String value : values) {
			if (!StringUtils.isEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	/**
	 * The state from the running order, or from the record once the order has ended.
	 */
	private void refresh(ResTaskInfo info) {
		DownloadRecord record = DownloadRecordManager.getInstance().getRecord(info.url);
		info.setRecord(record);
		Order order = orders.get(info);
		OrderState running = order == null || !StreamManager.getInstance().isRunning(order)
				? null : OrderStateManager.getInstance().findState(order);
		if (order != null && StreamManager.getInstance().isRunning(order)) {
			if (running != null && running.isUnpacking()) {
				info.unzipProgress.url = info.url;
				info.unzipProgress.progress = running.getUnpackProgress();
				info.unzipProgress.length = running.getUnpackTotal();
				info.state = ResTaskInfo.State.UNZIP_PROGRESSING.ordinal();
			} else if (record != null && record.progress > 0) {
				info.state = ResTaskInfo.State.DOWNLOAD_PROGRESS.ordinal();
			} else if (running != null && !running.isInitial()) {
				info.state = ResTaskInfo.State.PREPARE.ordinal();
			} else {
				info.state = ResTaskInfo.State.WAITING.ordinal();
			}
			return;
		}
		if (record == null) {
			return;
		}
		File file = new File(record.dir, record.name);
		if (!file.exists()) {
			info.state = ResTaskInfo.State.FILE_DELETE.ordinal();
		} else if (record.error > 0) {
			info.state = ResTaskInfo.State.DOWNLOAD_ERROR.ordinal();
		} else if (record.state == DownloadRecord.State.COMPLETION.state) {
			completed(info, file);
		} else {
			info.state = ResTaskInfo.State.DOWNLOAD_PAUSE.ordinal();
		}
	}

	/**
	 * A packed download (hpk 5, xapk 19, zip 100) is done once its unpacked output exists.
	 */
	private static void completed(ResTaskInfo info, File file) {
		String unpacked = null;
		if (info.fileType == 5) {
			unpacked = HpkPaths.getApkPath(info.url);
		} else if (info.fileType == 100) {
			unpacked = ZipPaths.getApkPath(info.url);
		} else if (info.fileType == 19) {
			unpacked = XapkUtils.getTmpXapkPath(info.url);
		}
		if (unpacked == null) {
			info.filePath = file.getAbsolutePath();
			info.localPath = info.filePath;
			info.state = ResTaskInfo.State.SUCC.ordinal();
		} else if (new File(unpacked).exists()) {
			info.unzipPath = unpacked;
			info.filePath = unpacked;
			info.localPath = unpacked;
			info.state = ResTaskInfo.State.SUCC.ordinal();
		} else {
			info.state = ResTaskInfo.State.UNZIP_NOT_START.ordinal();
		}
	}
}
