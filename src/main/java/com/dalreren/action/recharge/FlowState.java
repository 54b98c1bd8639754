package com.dalreren.action.recharge;

/**
 * These are the states a FlowStep moves through. Its mark methods and countRetryOrNotify set them.
 */
enum FlowState {
    UN_INIT,//初始状态
    FINISH,//结束
    NOTIFY_FINISH,//超过重测次数了
    RETRY,//重测
    RESTART//重新开始执行一遍
}
