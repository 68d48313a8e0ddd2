package com.welvavan.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a set of loading tasks together: the listener hears onSuccess once all have finished
 * well, or onFailure when the last finishes and any failed; retry() reruns the failed ones.
 */
public class LoadController
{
	public interface Task
	{
		void load();
	}

	public interface Listener extends RequestGroup.RequestGroupListener
	{
	}

	private final RequestGroup group = new RequestGroup();
	private final Map<Task, RequestGroup.Request> requests = new HashMap<>();

	public void addTask(final Task task)
	{
		RequestGroup.Request request = new RequestGroup.Request()
		{
			@Override
			public void execute()
			{
				task.load();
			}
		};
		requests.put(task, request);
		group.addRequest(request);
	}

	public void setListener(Listener listener)
	{
		group.setRequestListener(listener);
	}

	public void start()
	{
		group.runPendingRequests();
	}

	public void retry()
	{
		group.retryFailedRequests();
	}

	/** Reports that a task's load has finished; failed marks it for retry(). */
	public static void finishTask(LoadController controller, Task task, boolean failed)
	{
		RequestGroup.Request request = controller.requests.get(task);
		if (request != null)
		{
			controller.group.onRequestDone(request, failed);
		}
	}
}
