/*
 * Bundles a ring with its cached record and a listener, built directly or through the chained
 * Builder.
 */
package com.welvavan.resource;

import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.db.RingRecordCache;
import com.welvavan.resource.ring.NoopRingListener;
import com.welvavan.resource.ring.RingListener;

public class RingResource
{
	private final RingInfo ringInfo;
	private final RingDbInfo ringDbInfo;
	private final RingListener listener; 
	
	public RingResource(RingInfo ringInfo, RingListener listener) {
		this.ringInfo = ringInfo;
		// The cache lookup runs once at construction, so the record is a snapshot and stays null
		// if the ring was not cached then; a null ringInfo fails here on ringInfo.id.
		this.ringDbInfo = RingRecordCache.getInstance().findById(ringInfo.id);
		
		// A null listener becomes a NoopRingListener, so getListener never returns null.
		this.listener = listener==null? new NoopRingListener() : listener;
	}

	public RingInfo getRingInfo() {return ringInfo;}
	public RingDbInfo getRingDbInfo() {return ringDbInfo;}
	public RingListener getListener() {return listener;}
	
	public static class Builder {
		private RingInfo ringInfo;
		private RingListener listener;

		public Builder setRingInfo(RingInfo ringInfo) {
			this.ringInfo = ringInfo;
			return this;
		}

		public Builder setListener(RingListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Unset builder fields stay null and are passed through as is, so build without
		 * setRingInfo fails in the constructor.
		 */
		public RingResource build() {
			return new RingResource(ringInfo, listener);
		}

		public static Builder newBuilder() {
			return new Builder();
		}
	}
}
