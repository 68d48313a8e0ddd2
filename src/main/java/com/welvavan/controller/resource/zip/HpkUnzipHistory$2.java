package com.welvavan.controller.resource.zip;

import android.annotation.TargetApi;
import android.support.v4.util.LruCache;

import com.welvavan.framework.base.json.JsonUtils;
import com.welvavan.resource.HpkUnzipHistory;

class HpkUnzipHistory$2
  extends LruCache<String, UnzipRecord>
{
  final HpkUnzipHistory owner;
  
  HpkUnzipHistory$2(HpkUnzipHistory paramHpkUnzipHistory, int paramInt)
  {
    super(paramInt);
    this.owner = paramHpkUnzipHistory;
  }
  
  @Override
  protected void entryRemoved(boolean evicted, String key, UnzipRecord oldValue, UnzipRecord newValue)
  {
    onEntryRemoved(evicted, key, oldValue, newValue);
  }
  
  @Override
  protected int sizeOf(String key, UnzipRecord record)
  {
    // LruCache calls this on insert and on removal, so a record must serialize to the same length
    // both times or the running total drifts.
    return entrySize(key, record);
  }
  
  // 以JSON序列化后的字节数作为条目大小
  @TargetApi(12)
  protected int entrySize(String key, UnzipRecord record)
  {
    if (record == null) {
      return 1;
    }
    // Sizes are in bytes, so the constructor's limit is a byte budget; getBytes() uses the
    // platform default charset.
    return JsonUtils.toJson(record).getBytes().length;
  }
  
  protected void onEntryRemoved(boolean evicted, String key, UnzipRecord oldValue, UnzipRecord newValue) {}
}
