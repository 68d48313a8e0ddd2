/*
 * Checks the final file's declared minimum SDK against the device before passing the file on, and
 * can also record the APK's signature on the order. Non-final results pass straight through. For
 * XAPK_OR_APKS orders the main APK found inside the result is inspected, but the original result
 * is what gets delivered. Errors while reading the manifest are logged and ignored, so only a
 * readable minSdk that the device does not meet fails the chain, with a MinSdkNotSatisfyException.
 */
package com.welvavan.controller.stream.channel;

import com.welvavan.compressor.utils.xapk.XapkUtils;
import com.welvavan.framework.AppContext;
import com.welvavan.controller.stream.channel.ex.MinSdkNotSatisfyException;
import com.welvavan.controller.stream.monitor.ForwardingMonitor;
import com.welvavan.controller.stream.monitor.ResultMonitor;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.AndroidVersion;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 检查系统版本
 */
public class VerifyApkUsesSdkChannel<P extends ChannelContext> extends ForwardingChannel<File, File, P> implements
        VerifyChannel<File, P>, NameProvider {

    private static final String TAG = "VerifyApkUsesSdkChannel";

    public VerifyApkUsesSdkChannel(Channel<File, P> inputChannel) {
        super(inputChannel);
    }

    @Override
    public void produce(final ResultMonitor<File> monitor, final P context) {
        forwardingChannel.produce(new ForwardingMonitor<File, File>(monitor) {
            @Override
            protected void handleResult(File result, boolean isLast) {
                if (!isLast) {
                    monitor.onResult(result, isLast);
                    return;
                }

                File theApkFile = result;
                // Only XAPK_OR_APKS swaps in the main APK; a null or any other file type inspects
                // the result itself.
                if (context.getOrder().getFileType() != null && FileType.XAPK_OR_APKS == context.getOrder().getFileType()) {
                    theApkFile = XapkUtils.findMainApkFile(result);
                }

                context.getListener().onEventStart(getChannelName(context));
                try {
                    // Index 0 is taken as the minimum and index 2 as the maximum; the maximum only
                    // appears in the log line and is not enforced.
                    int[] usesSdk = AndroidApkPackage.getUsesSdk(theApkFile);
                    int minSdkVersion = usesSdk[0];
                    int maxSdkVersion = usesSdk[2];

                    int systemSdk = AndroidVersion.getSdkInt();
                    context.getListener().onEventExtra(getChannelName(context),
                            "[ system sdk = " + systemSdk + ", minSdk = " + minSdkVersion + ", maxSdk = " + maxSdkVersion + " ]");
                    // A minSdk of 0 or less is treated as not declared and lets the file through.
                    if (minSdkVersion > 0) {
                        boolean sdkAtLeast = AndroidVersion.isSdkAtLeast(minSdkVersion);
                        if (!sdkAtLeast) {
                            // Returning here means no end event, no signature read and no result
                            // follow the failure.
                            handleFailure(new MinSdkNotSatisfyException(minSdkVersion));
                            return;
                        }
                    }
                } catch (IOException e) {
                    context.getListener().onEventExtra(getChannelName(context), "getUsesSdk io ex, ignored");
                } catch (XmlPullParserException e) {
                    context.getListener().onEventExtra(getChannelName(context), "getUsesSdk xml ex, ignored");
                } catch (Exception e) {
                    // This catch also covers runtime errors such as a usesSdk array shorter than
                    // three, so any parse problem skips the check instead of failing it.
                    context.getListener().onEventExtra(getChannelName(context), "getUsesSdk some ex happens, ignored");
                }

                // The signature is read even when the SDK check was skipped because of an error,
                // and it is stored on the shared order through setSignature.
                if (context.getOrder().isCheckSignature()) {
                    context.getListener().onEventExtra(getChannelName(context), "signature get");
                    String signature = AndroidApkPackage.getApkSignature(AppContext.getInstance().getAppContext(), theApkFile.getAbsolutePath());
                    context.getOrder().setSignature(signature);
                    context.getListener().onEventExtra(getChannelName(context), "signature finish");
                }
                context.getListener().onEventEnd(getChannelName(context), null);

                // The original result, not the inner main APK, is delivered, with isLast true
                // because only the last result reaches this point.
                monitor.onResult(result, true);
            }
        }, context);
    }

    public String getChannelName(P context) {
        return context.getIds().generateUniqueId("verify-usesSdk-channel");
    }

    @Override
    public String getUniqueId(Object context) {
        return getChannelName((P) context);
    }
}
