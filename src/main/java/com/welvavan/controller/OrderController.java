package com.welvavan.controller;

/**
 * Key of the download task events (EventNotifyCenter): 513 order added, 514 progress, 515 failed,
 * 517 cancelled, 518 finished, 519 file ready, 520 order started, 260 to 262 unpack start,
 * progress and end, 768 package recorded, 3858 any change worth a redraw.
 */
public final class OrderController {
    private OrderController() {
    }
}
