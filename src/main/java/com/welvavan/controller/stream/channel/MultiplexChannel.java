/*
 * Merges concurrent download requests whose createKey values are equal into one inner download,
 * and fans its output out to every requester. produce finds or creates a Multiplexer in the
 * key-indexed map and attaches the caller's ResultMonitor and context; only the caller that
 * created it then calls start. start builds a fresh inner context and runs the inherited
 * forwardingChannel with a ForwardingMonitor, whose dispatch methods deliver results, progress and
 * failure. Inner notifier events reach each attached context through FanOutListener. A final
 * result or failure unregisters the multiplexer; a cancel detaches one pair and cancels the inner
 * context only when the last pair leaves.
 */
package com.welvavan.controller.stream.channel;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.welvavan.controller.record.DownloadRecord;
import com.welvavan.controller.stream.monitor.BaseMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.controller.stream.download.DownloadResult;
import com.welvavan.framework.base.utils.IoUtils;
import com.welvavan.framework.base.utils.ConcurrentSets;
import com.welvavan.framework.base.utils.Preconditions;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 *   这个类是用来让多个相同下载可以并存的通道。
 *
 *   生命周期：
 *   {@link MultiplexChannel.Multiplexer}在第一个下载请求执行后创建，并且内部会执行下载。之后，
 * 如果还存在其他具有相同key的下载请求，该下载请求的{@link ResultMonitor}会被添加到多路复用器中。
 * {@link ResultMonitor}中所有的监听会被转发。
 *   当下载正常完成，或者下载失败后，转发{@link ResultMonitor}的监听，并销毁多路复用器。
 *   当下载收到取消事件后，如果{@link ResultMonitor}是最后1个下载same key的下载，会取消多路复用器的下载。
 * 如果这个{@link ResultMonitor}不是最后一个相同key的下载，只取消自己。
 * @param <T> 结果类型
 * @param <K> 区分相同下载的key类型
 */
abstract public class MultiplexChannel<T, K> extends ForwardingChannel<T, T, OrderChannelContext> implements NameProvider
{
    private static final String TAG = "MultiplexChannel";

    /**
     * 持有的子通道; 第一个是分发下载请求的输入通道。
     */
    protected final Channel<?, ?>[] channels;

    /**
     * @param inputChannel 分发下载请求
     */
    public MultiplexChannel(Channel<T, OrderChannelContext> inputChannel)
    {
        super(inputChannel);
        // Keeps the input channel as the array's only element, so channels[0] is the input channel
        // for both constructors.
        this.channels = new Channel<?, ?>[] {inputChannel};
    }

    /**
     * 持有多个子通道, 第一个用作输入通道。
     */
    protected MultiplexChannel(Channel<?, ?>... channels)
    {
        // With no channels the superclass receives null; the unchecked cast assumes the first
        // element produces T for an OrderChannelContext.
        super(channels.length > 0 ? (Channel<T, OrderChannelContext>) channels[0] : null);
        // The varargs array is stored by reference, so channels[0] is the same channel handed to
        // the superclass.
        this.channels = channels;
    }

    /**
     * 生成用于判断相同下载的key
     *
     * @param context 上下文
     * @return key
     */
    abstract protected K createKey(OrderChannelContext context);

    /**
     * 获取这个类的命名规则标识
     *
     * @return 唯一名字
     */
    public String getTaskName(OrderChannelContext context)
    {
        // The id comes from the context's id generator with a fixed prefix; it serves both as the
        // unique id and as the uniqueId argument of every onEventExtra call made in this class.
        return context.getIds().generateUniqueId("multiplex-channel");
    }

    @Override
    public String getUniqueId(Object context)
    {
        // A context that is not an OrderChannelContext makes this cast throw ClassCastException.
        return getTaskName((OrderChannelContext) context);
    }

    /**
     * Each call ends with clientResultMonitor attached to one registered Multiplexer for its key,
     * and only the call that created that multiplexer also starts it. Example: requests A then B
     * with equal keys; A creates, attaches and starts the inner download, B finds the same
     * multiplexer and only attaches, so one download serves both.
     */
    public void produce(final ResultMonitor<T> clientResultMonitor, final OrderChannelContext context)
    {
        // Computed once, outside any lock, so every retry of the loop below looks up the same key.
        K key = createKey(context);
        boolean createdNewMux;
        Multiplexer mux;
        do
        {
            // Reset on each pass because an earlier pass may have found a multiplexer that was
            // removed before attach; only a pass that actually created one may start it.
            createdNewMux = false;
            // Lookup and creation share one hold of the channel lock, so two requests with the
            // same key cannot both see null and register two multiplexers. The lock is released
            // before attach, because attach takes the Multiplexer lock and then the channel lock;
            // taking them in the opposite order here could deadlock.
            synchronized (MultiplexChannel.this)
            {
                mux = getMultiplexer(key);
                if (null == mux)
                {
                    context.getNotifier().onEventExtra(getTaskName(context), "new multiplex");

                    // Registered at once but not started: start must wait until this caller's
                    // monitor is attached, or it would see an empty set and unregister the
                    // multiplexer.
                    mux = createMultiplexer(key);
                    createdNewMux = true;
                }
                else
                {
                    // A later request with an equal key only joins; its own context logs that it
                    // reused the multiplexer.
                    context.getNotifier().onEventExtra(getTaskName(context), "multiplex exist");
                }
            }
        }
        /*
         *   如果attach失败，说明找到的multiplexer已经被移除，需要再重做一次上面的过程。
         */
        while (!mux.attach(clientResultMonitor, context));

        // Only the creator starts, after its own attach succeeded, so start normally sees at least
        // that pair; if that client cancelled in between, start finds the set empty and
        // unregisters instead.
        if (createdNewMux)
        {
            mux.start();
        }
    }

    /**
     * Takes the channel lock; from produce it re-enters the lock already held, and from attach it
     * runs while the Multiplexer lock is held.
     */
    private synchronized Multiplexer getMultiplexer(K key)
    {
        return multiplexers.get(key);
    }

    /**
     * Overwrites any existing entry for the key, so the caller must first see getMultiplexer
     * return null under the same lock, as produce does.
     */
    private synchronized Multiplexer createMultiplexer(K key)
    {
        Multiplexer mux;
        mux = new Multiplexer(key);
        multiplexers.put(key, mux);
        return mux;
    }

    /**
     * Removes only when the map still holds this exact instance, so a stale multiplexer finishing
     * late cannot unregister a newer one that produce created for the same key.
     */
    private synchronized void removeMultiplexer(K key, MultiplexChannel<T, K>.Multiplexer multiplexer)
    {
        if (multiplexers.get(key) == multiplexer)
        {
            multiplexers.remove(key);
        }
    }

    /**
     * HashMap is not thread-safe; every access in this class goes through the synchronized helpers
     * above, so the channel instance's lock guards it.
     */
    final Map<K, MultiplexChannel<T, K>.Multiplexer> multiplexers = new HashMap<>();

    /**
     * 复制一份Result用来返回给新加入的Pair.
     * <p>
     * 这个作用起来如果这个类的{@link T}的实例是可变的状态的话，需要进行深拷贝或者特殊设计。
     * 比如说如果{@link T}中有Java中的HashSet容器，在保存当前状态作为
     * copy的时候，不能直接利用引用，应该重建整个集合。
     * </p>
     *
     * @param realResult the real result
     * @return a copy the real result
     */
    abstract protected T copyResult(T realResult);

    /**
     * 多路复用器，合并具有相同key的下载，并把内部下载的结果转发给所有加入的monitor。
     */
    class Multiplexer
    {
        /**
         * Attached (monitor, context) pairs. A copy-on-write set gives each iterator a snapshot,
         * which lets the dispatch loops walk the pairs outside the Multiplexer lock and still
         * reach every pair present when the snapshot was taken, even after clear(). Pairs compare
         * by their two elements, so attaching the same monitor with the same context twice keeps a
         * single entry.
         */
        private final CopyOnWriteArraySet<Pair<ResultMonitor<T>, OrderChannelContext>> monitors = ConcurrentSets.newCopyOnWriteArraySet();
        /**
         * Context of the running inner download; non-null only from start until the final result,
         * failure or inner cancel closes it.
         */
        private OrderChannelContext innerContext;

        /**
         * Key this instance was registered under; attach uses it to check that registration still
         * holds, and the teardown paths use it to unregister.
         */
        private final K mKey;
        /**
         * 最新的中间结果
         */
        private T intermediateResult;

        Multiplexer(K key)
        {
            mKey = key;
        }

        /**
         * Returns false only when this instance is no longer the registered one for its key, which
         * sends produce back to look up or create again. On success it replays the latest
         * intermediate state to the new monitor and then registers its cancel callback.
         */
        public boolean attach(ResultMonitor<T> clientResultMonitor, OrderChannelContext aContext)
        {
            // The pair object doubles as the per-client lock; the replay below and every forwarded
            // callback run under synchronized(pair), so they cannot interleave for one client.
            final Pair<ResultMonitor<T>, OrderChannelContext> monitorContextPair = Pair.create(clientResultMonitor, aContext);

            Object copyResult;
            long uiProgress;
            long trafficTotal;

            // The registration check and the add happen under the Multiplexer lock, which
            // dispatchResult and dispatchFailure also hold while taking their snapshot and
            // unregistering. So a pair is either added before that final snapshot and receives the
            // outcome, or its attach fails.
            synchronized (this)
            {
                if (MultiplexChannel.this.getMultiplexer(mKey) != this)
                {
                    return false;
                }

                monitors.add(monitorContextPair);
                // Snapshot of the latest non-final result and of the progress recorded by
                // dispatchProgress; the copy itself is made later, under the pair lock.
                copyResult = intermediateResult;
                uiProgress = lastProgress;
                trafficTotal = lastTotal;

                // 如果没有中间的结果就不用接受结果了.
            }

            // 加入的时间点，先复制一份结果给它
            synchronized (monitorContextPair)
            {
                // Rechecked under both locks: if a newer or a final result replaced
                // intermediateResult since the snapshot, nothing is replayed. That newer result
                // already has this pair in its dispatch snapshot and reaches it once the pair lock
                // is released.
                synchronized (this)
                {
                    if (copyResult != intermediateResult)
                    {
                        copyResult = null;
                    }
                    else if (null != copyResult)
                    {
                        // copyResult is applied again, so the stored snapshot is never handed out
                        // itself. Example: at progress 40 of 100 with intermediate result R1, the
                        // new client receives onProgress(40, 100) and then onResult(copy of R1,
                        // false).
                        copyResult = copyResult(((T) copyResult));
                    }
                }

                // 有中间结果时直接回调给它，作为非最终结果
                if (null != copyResult)
                {
                    // Progress is replayed only together with an intermediate result and only when
                    // some positive progress was recorded; a client joining before any result
                    // waits for the next dispatchProgress.
                    if (uiProgress > 0)
                    {
                        clientResultMonitor.onProgress(uiProgress, trafficTotal);
                    }
                    clientResultMonitor.onResult(((T) copyResult), false);
                }
            }

            // Registered only once the pair is in the set, so the callback always has an entry to
            // look for.
            registerCancel(monitorContextPair, aContext);

            return true;
        }

        //注册下载取消任务
        private void registerCancel(final Pair<ResultMonitor<T>, OrderChannelContext> monitorContextPair, final OrderChannelContext aContext)
        {
            // Cancellation is per client: the callback removes this pair and, only if it was the
            // last one, cancels the shared inner context with the same delete flag.
            aContext.addCallbacks(new ContextCallbacks()
            {
                @Override
                public void onCancellationRequested(boolean delete)
                {
                    // The Multiplexer lock is held across the inner cancel and the client's
                    // onCancel; the nested synchronized block re-enters the same lock.
                    synchronized (Multiplexer.this)
                    {
                        OrderChannelContext toCancel = null;
                        boolean removed;
                        synchronized (Multiplexer.this)
                        {
                            // remove returns false when the pair is already gone, for example
                            // after a final result or failure cleared the set, or after an earlier
                            // cancel of an equal pair; then nothing further happens.
                            removed = monitors.remove(monitorContextPair);
                            if (removed)
                            {
                                if (monitors.isEmpty())
                                {
                                    // innerContext is null before start or after the inner
                                    // download ended, and then no inner cancel is issued.
                                    toCancel = innerContext;
                                    aContext.getNotifier().onEventExtra(getTaskName(aContext), "call multiplex cancel");
                                }
                                else
                                {
                                    aContext.getNotifier().onEventExtra(getTaskName(aContext), "cancel but not the last");
                                }
                            }
                        }
                        // If the inner cancellation comes back through
                        // ForwardingMonitor.handleCancel, dispatchCancel calls start. start then
                        // unregisters the multiplexer when the set is still empty, or restarts for
                        // pairs that attached meanwhile.
                        if (null != toCancel)
                        {
                            toCancel.getNotifier().onEventExtra(getTaskName(aContext), "final context call cancel, delete = " + delete);
                            toCancel.cancel(delete);
                        }
                        // 在多路复用器全部取消的时候，任然会有先前取消的aContext需要通知onCancel
                        if (removed)
                        {
                            aContext.getNotifier().onEventExtra(getTaskName(aContext), "cancel context immediately , delete = " + delete);
                            // Only this client hears onCancel here; any other attached clients
                            // keep receiving forwarded callbacks from the shared download.
                            monitorContextPair.first.onCancel();
                        }
                    }
                }
            });
        }

        /**
         * {@link Multiplexer}的monitor的个数可能在从0变到1（create()和attach()之间）。
         * 如果任然为0，那么已经没有人关注这件事情了。{@link Multiplexer}需要直接被移除。
         * <p>
         * 其他时候是有monitor的，用第一个monitor的上下文创建内部上下文，
         * 并以{@link ForwardingMonitor}执行输入通道的下载。
         */
        public void start()
        {
            OrderChannelContext newInnerContext;
            ForwardingMonitor newForwardingMonitor;
            // Both fields must be null. start runs once after creation and again only from
            // dispatchCancel, which clears them first, so an overlapping second start would fail
            // these checks.
            synchronized (this)
            {
                //A Multiplexer必须不持有context引用
                Preconditions.checkArgument(null == innerContext);
                //A Multiplexer必须不持有forwarding引用
                Preconditions.checkArgument(null == forwardingMonitor);

                // An empty set means every client left before the inner download began, or before
                // a cancelled one was restarted; unregistering makes the next produce for this key
                // create a fresh multiplexer.
                if (monitors.isEmpty())
                {
                    removeMultiplexer(mKey, this);

                    return;
                }

                // The first pair in insertion order supplies order, ids and reader factory for the
                // shared download; the other clients' contexts serve only as fan-out targets.
                OrderChannelContext outerContext = monitors.iterator().next().second;

                // A separate context owned by this multiplexer, so cancelling one client's context
                // does not reach the shared download unless it was the last pair; it is closed on
                // final result, failure or inner cancel.
                newInnerContext = new OrderChannelContext(outerContext.order, outerContext.ids, outerContext.readerFactory);
                newInnerContext.initialize();
                // FanOutListener relays the inner context's notifier events to every attached
                // context; three more listeners built from the same order are added after it.
                newInnerContext.addChannel(new FanOutListener(outerContext.getOrder()));
                newInnerContext.addChannel(new ChannelEventLoggingListener(outerContext.getOrder()));
                newInnerContext.addChannel(new MultiplexChannelEventNotifyListener(outerContext.getOrder()));
                newInnerContext.addChannel(new DownloadNotificationChannel(outerContext.getOrder()));
                // A fresh ForwardingMonitor per start; the dispatch methods ignore callbacks from
                // any monitor that is not the current one, which silences an earlier inner
                // download after a restart.
                newForwardingMonitor = forwardingMonitor = new ForwardingMonitor();

                innerContext = newInnerContext;
                newInnerContext.getNotifier().onStart("inner multiplex start");
            }

            // Runs outside the Multiplexer lock, using locals captured inside it, so attaches and
            // cancels need not wait for produce. forwardingMonitor is already set, so callbacks
            // delivered during produce pass the identity check.
            MultiplexChannel.this.forwardingChannel.produce(newForwardingMonitor, newInnerContext);
        }

        /**
         * Last progress values seen by dispatchProgress; attach reads them to bring late joiners
         * up to date.
         */
        private long lastProgress;
        private long lastTotal;
        /**
         * Monitor of the current inner download, or null when none runs; every dispatch method
         * compares against it by identity.
         */
        private ForwardingMonitor forwardingMonitor;

        /**
         * Adapter that turns the inner download's callbacks into dispatch calls, passing itself so
         * each dispatch method can tell whether it is still current.
         */
        private class ForwardingMonitor extends BaseMonitor<T>
        {

            @Override
            protected void handleResult(T result, boolean lastResponse)
            {
                dispatchResult(this, result, lastResponse);
            }

            @Override
            protected void handleFailure(Throwable ex)
            {
                dispatchFailure(this, ex);
            }

            @Override
            protected void handleCancel()
            {
                dispatchCancel(this);
            }

            @Override
            protected void handleProgress(long uiProgress, long trafficTotal)
            {
                dispatchProgress(this, uiProgress, trafficTotal);
            }
        }

        /**
         * A non-final result is remembered for late joiners and forwarded. A final result first
         * tears the multiplexer down, then delivers the same result object to every pair attached
         * at that moment.
         */
        private void dispatchResult(MultiplexChannel<T, K>.Multiplexer.ForwardingMonitor forwardingMonitor, T result, boolean lastResponse)
        {
            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> iterator;
            synchronized (this)
            {
                // A stale monitor, from an inner download that already finished, failed, was
                // cancelled or was replaced, is ignored.
                if (this.forwardingMonitor != forwardingMonitor)
                {
                    return; // the request is shutted down.
                }

                intermediateResult = null;
                // The snapshot is taken before clear() below, so a final result still reaches
                // every pair attached up to this point.
                iterator = this.monitors.iterator();

                if (!lastResponse)
                {
                    // Stored through copyResult rather than by reference, so attach replays a
                    // snapshot that is kept apart from the object handed to current clients, as
                    // long as copyResult copies mutable state as its contract describes.
                    intermediateResult = copyResult(result);
                }
                else
                {
                    // Once the set is cleared and the multiplexer unregistered, a concurrent
                    // attach fails and produce creates a new multiplexer, and a concurrent cancel
                    // finds nothing to remove.
                    innerContext.getNotifier().onClose("inner multiplex result");
                    this.monitors.clear();
                    removeMultiplexer(mKey, this);

                    IoUtils.closeQuietly(innerContext);
                    this.innerContext = null;

                    // 删除forwardingMonitor
                    this.forwardingMonitor = null;
                }
            }

            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = iterator;
            // Delivered outside the Multiplexer lock, each call under its pair lock, so a slow
            // client callback does not hold the Multiplexer lock while still never interleaving
            // with an attach replay to the same client.
            while (i.hasNext())
            {
                final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                synchronized (pair)
                {
                    // Every client receives the same result instance; only late joiners get
                    // copies.
                    pair.first.onResult(result, lastResponse);
                }
            }
        }

        /**
         * Records the latest progress for attach and forwards it unchanged to every current pair.
         */
        private void dispatchProgress(final ForwardingMonitor forwardingMonitor, long uiProgress, final long trafficTotal)
        {
            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> iterator;
            synchronized (this)
            {
                if (this.forwardingMonitor != forwardingMonitor)
                {
                    return;
                }

                // Example: dispatchProgress(30, 120) sets lastProgress 30 and lastTotal 120, and a
                // client that later attaches while an intermediate result exists is first sent
                // onProgress(30, 120).
                this.lastProgress = uiProgress;
                this.lastTotal = trafficTotal;
                iterator = this.monitors.iterator();
            }

            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = iterator;
            while (i.hasNext())
            {
                final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                synchronized (pair)
                {
                    pair.first.onProgress(uiProgress, trafficTotal);
                }
            }
        }

        /**
         * An inner cancel notifies no client directly; clients learn of their own cancellation
         * through the callback set up in registerCancel.
         */
        private void dispatchCancel(final ForwardingMonitor forwardingMonitor)
        {
            synchronized (this)
            {
                if (this.forwardingMonitor != forwardingMonitor)
                {
                    return; // the request is shutted down.
                }
                // Clearing forwardingMonitor here and innerContext below satisfies start's
                // preconditions for the call at the end.
                this.forwardingMonitor = null;
                // Dropped so that a client attaching before the restart produces new results is
                // not replayed output of the cancelled download.
                this.intermediateResult = null;

                // Logged and reported on the inner context before it is closed, since innerContext
                // is nulled right after.
                innerContext.getNotifier().onEventExtra(getTaskName(innerContext), "multiplex receive cancel");
                innerContext.getNotifier().onCancel();
                IoUtils.closeQuietly(innerContext);
                innerContext = null;
            }
            // Called outside the lock. With no pairs left it unregisters the multiplexer; with
            // pairs still attached it launches a new inner download for them. Example: A, the only
            // client, cancels; B attaches before the inner cancel arrives; start then runs a new
            // download under B's context.
            start();
        }

        /**
         * Mirrors the final-result path: the failure is reported on the inner context, the
         * multiplexer is torn down and unregistered, and then every pair attached at that moment
         * receives onFailure.
         */
        private void dispatchFailure(final ForwardingMonitor forwardingMonitor, Throwable ex)
        {
            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> iterator;
            synchronized (this)
            {
                if (this.forwardingMonitor != forwardingMonitor)
                {
                    return; // the request is shutted down.
                }

                innerContext.getNotifier().onEventExtra(getTaskName(innerContext), "multiplex fail to download, ex = " + ex);
                innerContext.getNotifier().onFailure(ex);
                // Snapshot taken before clear() so the failure still reaches all pairs attached up
                // to now.
                iterator = this.monitors.iterator();
                this.monitors.clear();
                removeMultiplexer(mKey, this);
                this.intermediateResult = null;

                this.forwardingMonitor = null;
                IoUtils.closeQuietly(innerContext);
                innerContext = null;
            }

            final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = iterator;
            while (i.hasNext())
            {
                final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                synchronized (pair)
                {
                    // Delivered outside the Multiplexer lock under each pair's lock, as in
                    // dispatchResult.
                    pair.first.onFailure(ex);
                }
            }
        }

        /**
         * 把内部上下文的通知事件转发给每一个已加入的上下文.
         */
        private class FanOutListener extends BaseOrderChannel
        {

            public FanOutListener(Order order)
            {
                super(order);
            }

            /**
             * onStart, onClose, onCancel and onFailure have empty bodies, so those inner-context
             * events are not relayed; failure reaches clients through dispatchFailure, and a
             * client's own cancellation through registerCancel.
             */
            @Override
            public void onStart(String uniqueId)
            {

            }

            @Override
            public void onClose(String msg)
            {

            }

            @Override
            public void onBegin()
            {
                // Each relay walks a snapshot taken under the Multiplexer lock, so a pair attached
                // after the snapshot misses this event, while a pair removed by a cancel during
                // the walk still receives it.
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        // The pair lock serialises this relay with attach's replay and with the
                        // dispatch loops for the same client.
                        pair.second.getNotifier().onBegin();
                    }
                }
            }

            @Override
            public void onError3(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onError3(ex);
                    }
                }
            }

            /**
             * Both onResult overloads relay; Java picks between this Object one and the
             * DownloadResult one by the static type of the caller's argument.
             */
            @Override
            public void onResult(Object result)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onResult(result);
                    }
                }
            }

            @Override
            public void onEnd()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEnd();
                    }
                }
            }

            @Override
            public void onEventStart(String uniqueId)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEventStart(uniqueId);
                    }
                }
            }

            @Override
            public void onEventError(String uniqueId, Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEventError(uniqueId, ex);
                    }
                }
            }

            @Override
            public void onEventEnd(String uniqueId, Object result)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEventEnd(uniqueId, result);
                    }
                }
            }

            @Override
            public void onEventCancel(String uniqueId)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEventCancel(uniqueId);
                    }
                }
            }

            /**
             * The uniqueId from the inner side is passed on unchanged, not replaced by each
             * client's own task name.
             */
            @Override
            public void onEventExtra(String uniqueId, Object extra)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onEventExtra(uniqueId, extra);
                    }
                }
            }

            /**
             * Forwarded as given without being stored, unlike dispatchProgress, so late joiners
             * get no replay of these notifier updates.
             */
            @Override
            public void onProgressUpdate(String uniqueId, long progress, long total)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProgressUpdate(uniqueId, progress, total);
                    }
                }
            }

            @Override
            public void onCancel()
            {

            }

            @Override
            public void onPrepare()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onPrepare();
                    }
                }
            }

            @Override
            public void onWarning(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onWarning(ex);
                    }
                }
            }

            /**
             * The same DownloadResult instance goes to every attached context.
             */
            @Override
            public void onResult(DownloadResult result)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onResult(result);
                    }
                }
            }

            /**
             * Empty, so an inner failure is not relayed as a notifier event here; clients receive
             * it as onFailure via dispatchFailure.
             */
            @Override
            public void onFailure(Throwable ex)
            {

            }

            @Override
            public void onConnect()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onConnect();
                    }
                }
            }

            @Override
            public void onDownloading()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onDownloading();
                    }
                }
            }

            @Override
            public void onError(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onError(ex);
                    }
                }
            }

            @Override
            public void onComplete(DownloadResult result)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onComplete(result);
                    }
                }
            }

            @Override
            public void onRename()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onRename();
                    }
                }
            }

            @Override
            public void onUnpack()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onUnpack();
                    }
                }
            }

            @Override
            public void onFatal(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFatal(ex);
                    }
                }
            }

            /**
             * Three-argument progress overload; the no-argument onProgress below is relayed
             * separately.
             */
            @Override
            public void onProgress(long progress, long total, long speed)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProgress(progress, total, speed);
                    }
                }
            }

            @Override
            public void onPost()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onPost();
                    }
                }
            }

            @Override
            public void onFinish()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFinish();
                    }
                }
            }

            @Override
            public void onProgress()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProgress();
                    }
                }
            }

            @Override
            public void onPrepareError(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onPrepareError(ex);
                    }
                }
            }

            @Override
            public void onPrepared(PrepareState prepareState)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onPrepared(prepareState);
                    }
                }
            }

            @Override
            public void onPrepareEnd()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onPrepareEnd();
                    }
                }
            }

            @Override
            public void onRecordStart()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onRecordStart();
                    }
                }
            }

            @Override
            public void onRecordError(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onRecordError(ex);
                    }
                }
            }

            /**
             * The same record instance goes to every attached context.
             */
            @Override
            public void onRecord(DownloadRecord record)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onRecord(record);
                    }
                }
            }

            @Override
            public void onRecordEnd()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onRecordEnd();
                    }
                }
            }

            @Override
            public void onFileStart()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFileStart();
                    }
                }
            }

            @Override
            public void onFileError(Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFileError(ex);
                    }
                }
            }

            /**
             * The same File instance goes to every attached context.
             */
            @Override
            public void onFile(File file)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFile(file);
                    }
                }
            }

            @Override
            public void onFileEnd()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFileEnd();
                    }
                }
            }

            @Override
            public void onReleased()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onReleased();
                    }
                }
            }

            @Override
            public void onDomainLookup(String domain)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onDomainLookup(domain);
                    }
                }
            }

            /**
             * Nullable ips and ex are passed through as received, null included.
             */
            @Override
            public void onDnsResult(String domain, @Nullable List<InetAddress> ips, @Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onDnsResult(domain, ips, ex);
                    }
                }
            }

            @Override
            public void onProxySelected(InetSocketAddress socketAddress, Proxy proxy)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProxySelected(socketAddress, proxy);
                    }
                }
            }

            @Override
            public void onConnecting()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onConnecting();
                    }
                }
            }

            @Override
            public void onProxyError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProxyError(ex);
                    }
                }
            }

            /**
             * All four arguments, nullable ones included, are passed through unchanged.
             */
            @Override
            public void onProxyResult(InetSocketAddress socketAddress, @Nullable Proxy proxy, @Nullable String alpn, @Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onProxyResult(socketAddress, proxy, alpn, ex);
                    }
                }
            }

            @Override
            public void onConnected()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onConnected();
                    }
                }
            }

            @Override
            public void onTlsError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onTlsError(ex);
                    }
                }
            }

            @Override
            public void onResolved()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onResolved();
                    }
                }
            }

            @Override
            public void onSocketError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onSocketError(ex);
                    }
                }
            }

            /**
             * onClosed is relayed, unlike onClose, whose body above is empty.
             */
            @Override
            public void onClosed()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onClosed();
                    }
                }
            }

            @Override
            public void onTimeoutError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onTimeoutError(ex);
                    }
                }
            }

            @Override
            public void onFlushed()
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onFlushed();
                    }
                }
            }

            @Override
            public void onReadError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onReadError(ex);
                    }
                }
            }

            @Override
            public void onWriteError(@Nullable Throwable ex)
            {
                final Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> i = pairIterator();
                while (i.hasNext())
                {
                    final Pair<ResultMonitor<T>, OrderChannelContext> pair = i.next();
                    synchronized (pair)
                    {
                        pair.second.getNotifier().onWriteError(ex);
                    }
                }
            }

            /**
             * Holds the Multiplexer lock only while the copy-on-write snapshot is made; the relay
             * loops then run without it.
             */
            private Iterator<Pair<ResultMonitor<T>, OrderChannelContext>> pairIterator()
            {
                synchronized (Multiplexer.this)
                {
                    return monitors.iterator();
                }
            }
        }
    }
}
