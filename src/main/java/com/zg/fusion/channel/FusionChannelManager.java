/*
 * Lazily creates the single IFusionChannel on the first getChannel call and returns that same
 * object afterwards; synchronized, so racing first calls create only one.
 */
package com.zg.fusion.channel;

import com.zg.channel.Zg;

/**
 * 渠道管理: 创建并持有唯一的渠道实例
 */
public class FusionChannelManager {

    private IFusionChannel channel;

    /**
     * 第一次调用时创建渠道
     */
    public synchronized IFusionChannel getChannel() {
        if (channel == null) {
            channel = new Zg();
        }
        return channel;
    }

    public static FusionChannelManager getInstance() {
        return Holder.instance;
    }

    private FusionChannelManager() {
    }

    /**
     * The holder class loads on the first getInstance call, which creates the manager.
     */
    private static final class Holder {
        private static final FusionChannelManager instance = new FusionChannelManager();
    }
}
