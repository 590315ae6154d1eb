/*
 * Periodic check, run on the service handler, that stops the car-position scan once motion type 1
 * and an active scan have both lasted over 1200000 ms. If either is shorter it reposts itself
 * 1210000 ms later. If the motion type is not 1 or the scanner state is 0, it returns without
 * reposting, which ends the cycle.
 */
package com.melridex.service;

/**
 * 
 * 功 能： 用于检测是否停车时间过长了 --> 长时间处于静止状态并且还在扫描蓝牙
 */
class ParkingStopChecker implements Runnable {
	final BeaconService service;

	ParkingStopChecker (final BeaconService service) {
		this.service = service;
	}

	@Override
	public void run() {
		service.logger.debug("检测是否长时间静止并且还在扫描蓝牙");
		// 获取当前Motion处于什么状态，如果为静止状态就认为有机会是停车了
		// 判断蓝牙扫描是否已经在运行，如果没有也不要继续了
		// 如果两者都已经运行了好久了（20分钟），就停止掉

		MotionState motionState = service.motionStateTracker.getLastState();
		service.logger.info("当前Motion状态:" + motionState.getType() + ", 开始时间戳: "
				+ motionState.getTimestamp());
		if (motionState.getType() != 1) {
			service.logger.error("当前没有处于静止状态，直接退出!");
			return;
		}

		int status = service.scanner.getState();
		service.logger
				.info("当前扫描状态: " + service.scanner.stateToString(status));
		// A scanner state of 0 is treated as not scanning, so the check ends here.
		if (status == 0) {
			service.logger.error("当前没有进行蓝牙扫描，直接退出!");
			return;
		}

		long staticDuration = System.currentTimeMillis()
				- motionState.getTimestamp();
		service.logger.info("静止状态已经 " + staticDuration / 1000 + " 秒");

		long scanDuration = service.scanner.getScanDuration();
		service.logger.info("蓝牙扫描已运行 " + scanDuration / 1000 + " 秒");

		// Both must exceed 20 minutes: 25 minutes still with 15 minutes of scanning reposts. After
		// another 1210 s the scan has run about 35 minutes, so the scan stops if the state is
		// unchanged.
		if (staticDuration > 1200000
				&& scanDuration > 1200000) {
			service.logger
					.info("因为处于静止状态下的扫描已经持续了很长时间，应该不是合理的停车行为，故停止蓝牙扫描!");
			service.stopCarPositionScan();
			return;
		} else {
			final long NEXT_TASK_DELAY_TIME = 1210000;
			service.logger.info("静止和扫描的时间还不够长，等待 1200 秒，后再判断一下");
			service.handler.postDelayed(this, NEXT_TASK_DELAY_TIME);
		}
	}
}
