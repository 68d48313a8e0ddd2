/*
 * Picks a transfer implementation from a Link's reader type. setBytePool must be called before
 * createTransfer, which passes the stored pool to the static create. Only the two offset-aware XOR
 * types use the offset, and only the rate types use the rate.
 */
package com.welvavan.controller.stream.cipher;

import com.welvavan.controller.stream.order.Link;
import com.welvavan.framework.base.utils.ByteArrayPool;
import com.welvavan.framework.base.utils.Preconditions;

public class TransferFactory implements TransferFactoryApi {
    private ByteArrayPool mBytePool;

    @Override
    public AbstractTransfer createTransfer(Link link, long offset) {
        Preconditions.checkNotNull(mBytePool);

        return create(link, mBytePool, offset);
    }

    @Override
    public void setBytePool(ByteArrayPool pool) {
        this.mBytePool = Preconditions.checkNotNull(pool);
    }

    /**
     * @param offset 当前的下载位置
     */
    public static AbstractTransfer create(Link target, ByteArrayPool pool, long offset) {
        AbstractTransfer decoder;
        switch (target.getReaderType()) {
            case NORMAL_RATE:
                decoder = new NormalRateTransfer(pool, target.getRate());
                break;
            case RPK_XOR:
                decoder = new OffsetXorDecoder(pool, offset);
                break;
            case RPK_XOR_RATE:
                decoder = new XorRateLimitedReader(pool, target.getRate(), offset);
                break;
            case XOR_DEPRECATED:
                decoder = new XorDecoder(pool);
                break;
            // Any reader type without its own case, including ones added later, gets a plain
            // copying SimpleTransfer.
            default:
                decoder = new SimpleTransfer(pool);
                break;
        }
        return decoder;
    }
}
