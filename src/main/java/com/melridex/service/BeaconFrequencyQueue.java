/*
 * Keeps a time-limited list of scan batches and picks one of them as the parking position.
 * enqueueSnapshot appends batches and prunes old ones from the front. selectParkingSnapshot keeps
 * batches with at least five units and groups them by the getMajor() value of each batch's first
 * unit. It keeps the most frequent groups, breaks ties by the largest first-unit getMinor() value
 * and returns the first batch of the winning group. The snapshot list is guarded by the instance
 * lock in the enqueue, remove, reset and select methods. Of the Queue methods, only remove() and
 * size() use that list, so batches enter only through enqueueSnapshot.
 */
package com.melridex.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.altbeacon.beacon.Beacon;
import org.apache.log4j.Logger;

import com.melridex.motion.LogFactory;

/**
 * 记录Beacon出现频繁的Adapter，如果Beacon都一样问题就不大了，如果Beacon不一样可能就需要找一个作参考。
 *
 */
public class BeaconFrequencyQueue implements Queue {

	/**
	 * Kept in insertion order; pruning in enqueueSnapshot only ever removes entries from the
	 * front.
	 */
	private List<ScanBatch> snapshots = new ArrayList<ScanBatch>();
	private final Logger logger;

	private final int capacity = 10;

	public BeaconFrequencyQueue() {
		logger = LogFactory.createLogger(BeaconFrequencyQueue.class);
	}

	/**
	 * 过滤出现最多的值
	 * 
	 * @param matchTable
	 * @return
	 */
	private HashMap<Long, List<ScanBatch>> filterMaxFrequency(
			HashMap<Long, List<ScanBatch>> matchTable) {
		// Returns every group whose list size equals the largest size, so ties keep several
		// entries: sizes {7:3, 9:3, 4:1} give {7, 9}. An empty input gives null.
		HashMap<Long, List<ScanBatch>> maxTable = null;
		if (matchTable.size() == 0) {
			logger.error("getMaxValidPlpObject -> 出现频率队列为空!");
		} else {
			logger.debug("getMaxValidPlpObject -> 队列中每秒信号最强Beacon出现的次数:");
			long maxCount = 0;
			for (Map.Entry<Long, List<ScanBatch>> mPair : matchTable.entrySet()) {
				List<ScanBatch> plps = mPair.getValue();

				logger.info("getMaxValidPlpObject -> MMinor = " + mPair.getKey()
						+ " Count = " + plps.size());

				if (plps.size() > maxCount) {
					maxCount = plps.size();
				}
			}

			if (maxCount == 0) {
				maxTable = null;
			} else {
				maxTable = new HashMap<Long, List<ScanBatch>>();
				for (Map.Entry<Long, List<ScanBatch>> mPair : matchTable.entrySet()) {
					List<ScanBatch> plps = mPair.getValue();
					if (plps.size() == maxCount) {
						maxTable.put(mPair.getKey(), plps);
					}
				}
			}
		}

		return maxTable;
	}

	/**
	 * 过滤有效的backet结果，
	 * 
	 * @param timeStampCollection
	 * @return
	 */
	private List<ScanBatch> filterValidSnapshots(
			final List<ScanBatch> timeStampCollection) {
		// A batch counts only with five or more units, so one with four is dropped; the first
		// unit's values are read only for the debug log.
		int minBeaconCount = 5;
		List<ScanBatch> matchTimeStampList = new ArrayList<ScanBatch>();
		for (int i = 0; i < timeStampCollection.size(); i++) {
			long minor = 0;
			long rssi = 0;
			ScanBatch tst = timeStampCollection.get(i);
			if (tst.beaconList.size() > 0) {
				minor = tst.beaconList.get(0).getMajor();
				rssi = tst.beaconList.get(0).getMinor();
			}
			logger.debug("getMaxValidPlpObject -> mTimeStamp = "
					+ tst.timestamp + " min mminor = " + minor + " rssi = "
					+ rssi + " mBeacons.size() = " + tst.beaconList.size());
			if (tst.beaconList.size() >= minBeaconCount) {
				matchTimeStampList.add(tst);
			}
		}
		return matchTimeStampList;
	}

	/**
	 * 按照 Beacon 的mminor值进行分类，同mminor的结果放在一个列表中
	 * 
	 * @param matchTimeStampList
	 * @return
	 */
	private HashMap<Long, List<ScanBatch>> groupByMinor(
			List<ScanBatch> matchTimeStampList) {
		// Keyed by the getMajor() value of each batch's first unit, and batches with no units are
		// skipped: first values 7, 9, 7 give {7:[b1,b3], 9:[b2]}, each list kept in input order.
		HashMap<Long, List<ScanBatch>> mmMatchTimeStampTable = new HashMap<Long, List<ScanBatch>>();
		// 把同样的mminor值放在一个列表中
		for (int i = 0; i < matchTimeStampList.size(); i++) {
			ScanBatch tst = matchTimeStampList.get(i);
			if (tst.beaconList.size() > 0) {
				BeaconBaseUnit topBeacon = tst.beaconList.get(0);
				List<ScanBatch> mtsList = mmMatchTimeStampTable.get(topBeacon
						.getMajor());
				if (mtsList == null) {
					mtsList = new ArrayList<ScanBatch>();
					mtsList.add(tst);
					mmMatchTimeStampTable.put(topBeacon.getMajor(), mtsList);
				} else {
					mtsList.add(tst);
				}
			}
		}
		return mmMatchTimeStampTable;
	}

	/**
	 * 获取一个列表中的最大RSSI值
	 */
	private Long strongestRssi(List<ScanBatch> mmMatchTimeStampList) {
		// Starts at -100000; if no first unit's getMinor() exceeds it, or every batch is empty,
		// that starting value is returned.
		Long signalLevel = -100000L;
		for (int j = 0; j < mmMatchTimeStampList.size(); j++) {
			ScanBatch tst = mmMatchTimeStampList.get(j);
			if (tst.beaconList.size() > 0) {
				BeaconBaseUnit topBeacon = tst.beaconList.get(0);
				if (topBeacon.getMinor() > signalLevel) {
					signalLevel = topBeacon.getMinor();
				}
			}
		}
		return signalLevel;
	}

	public ScanBatch removeFirstSnapshot() {
		ScanBatch removeSnapshot = null;
		synchronized (this) {
			// On an empty list ArrayList.remove(0) throws IndexOutOfBoundsException instead of
			// returning null.
			removeSnapshot = snapshots.remove(0);
		}
		return removeSnapshot;
	}

	/**
	 * 每个snapshot最多只在Queue里面保持10 秒
	 *
	 */
	public boolean enqueueSnapshot(final ScanBatch snapshot) {
		if (snapshot == null)
			return false;

		synchronized (this) {
			long timeStamp = snapshot.timestamp;
			// 每个snapshot只能保持在队列中10秒
			Iterator<ScanBatch> iterator = snapshots.iterator();
			// Stops at the first entry within 10000 ms of the new timestamp. With 1000, 5000 and
			// 12000 queued, adding 14000 drops 1000 (13000 > 10000) and stops at 5000 (9000),
			// leaving 5000, 12000, 14000.
			while (iterator.hasNext()
					&& (timeStamp - iterator.next().timestamp) > 10000) {
				iterator.remove();
			}
			snapshots.add(snapshot);
		}
		return true;
	}

	public Beacon[] toBeacons(Object[] array) {
		return new Beacon[0];
	}

	/**
	 * @see Queue#add(Object)
	 */
	@Override
	public boolean add(Object item) {
		return false;
	}

	/**
	 * @see Queue#addAll(Collection)
	 */
	@Override
	public boolean addAll(Collection collection) {
		return false;
	}

	/**
	 * 清空记录的snapshot
	 */
	public void resetQueue() {
		synchronized (this) {
			if (snapshots != null) {
				snapshots.clear();
			}
		}
	}

	/**
	 * 选出出现次数最多且信号最强的snapshot作为车位点。
	 * 
	 * @return
	 */
	public ScanBatch selectParkingSnapshot() {
		ScanBatch selected = null;
		synchronized (this) {
			logger.debug("getMaxValidPlpObject ->"
					+ "当前时间戳: " + System.currentTimeMillis());
			logger.debug("getMaxValidPlpObject -> 保存车位时的Beacon队列状态:");

			// 检查队列中的每个值，取出minor同样出现次数最多的值
			List<ScanBatch> matchTimeStampList = filterValidSnapshots(snapshots);
			// Returning from inside the synchronized block still releases the lock.
			if (matchTimeStampList.size() == 0) {
				logger.error("getMaxValidPlpObject -> 每个Beacon列表里的Beacon数都少于5个，直接返回");
				return null;
			}

			HashMap<Long, List<ScanBatch>> matchTable = groupByMinor(matchTimeStampList);
			// The result is non-null here: every kept batch has at least five units, so the
			// grouped table is non-empty and its largest list size is at least 1.
			matchTable = filterMaxFrequency(matchTable);
			for (Map.Entry<Long, List<ScanBatch>> mPair : matchTable.entrySet()) {
				List<ScanBatch> plps = mPair.getValue();
				logger.info("getMaxValidPlpObject -> 出现次数最多的Beacon (mminor = "
						+ mPair.getKey() + " freq = " + plps.size() + ")");
			}

			if (matchTable.size() > 1) {
				logger.info("getMaxValidPlpObject -> 出现次数最多的BeaconList个数有: "
						+ matchTable.size() + " 个");
				Long maxMminor = -1L;
				Long mmRssi = -100000L;
				for (Map.Entry<Long, List<ScanBatch>> mPair : matchTable.entrySet()) {
					Long mMminorId = mPair.getKey();
					List<ScanBatch> mmMatchTimeStampList = mPair
							.getValue();

					// 计算这个minor列表中最大的RSSI值
					Long signalLevel = strongestRssi(mmMatchTimeStampList);

					// 如果这个minor列表中最大的RSSI值比当前最大的RSSI值还大，就更新当前最大的RSSI值
					if (signalLevel > mmRssi) {
						// Strict > keeps the group met first in HashMap iteration order when two
						// groups share the best value; groups 7 (best -60) and 9 (best -55) select
						// 9.
						maxMminor = mMminorId;
						mmRssi = signalLevel;
					}
				}

				logger.info("getMaxValidPlpObject -> 信号最强的 mminor = "
						+ maxMminor + " rssi = " + mmRssi);
				// -1 can remain only if no group's best value exceeds -100000, and then null is
				// returned.
				if (maxMminor == -1) {
					selected = null;
				} else {
					List<ScanBatch> strongestPlpList = matchTable
							.get(maxMminor);
					// 选择同样minor值列表中的第一个Beacon
					selected = strongestPlpList.get(0);

				}
			} else if (matchTable.size() == 1) {
				// With a single most frequent group, its first batch in insertion order is chosen.
				selected = matchTable.values().iterator().next().get(0);
			}
			return selected;
		}
	}

	/**
	 * @see Queue#clear()
	 */
	@Override
	public void clear() {
	}

	/**
	 * @see Queue#contains(Object)
	 */
	@Override
	public boolean contains(Object item) {
		return false;
	}

	/**
	 * @see Queue#containsAll(Collection)
	 */
	@Override
	public boolean containsAll(Collection collection) {
		return false;
	}

	public Beacon[] peekBeacons() {
		return new Beacon[0];
	}

	public Beacon pollBeacon() {
		return null;
	}

	/**
	 * @see Queue#element()
	 */
	@Override
	public Object element() {
		return firstBeacon();
	}

	public Beacon firstBeacon() {
		return null;
	}

	public Beacon headBeacon() {
		return null;
	}

	/**
	 * @see Queue#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * @see Queue#iterator()
	 */
	@Override
	public Iterator iterator() {
		return null;
	}

	/**
	 * @see Queue#offer(Object)
	 */
	@Override
	public boolean offer(Object item) {
		return item instanceof Beacon;
	}

	/**
	 * @see Queue#peek()
	 */
	@Override
	public Object peek() {
		return headBeacon();
	}

	/**
	 * @see Queue#poll()
	 */
	@Override
	public Object poll() {
		return pollBeacon();
	}

	/**
	 * @see Queue#remove()
	 */
	@Override
	public Object remove() {
		// Delegates to removeFirstSnapshot, so it throws on an empty queue.
		return removeFirstSnapshot();
	}

	/**
	 * @see Queue#remove(Object)
	 */
	@Override
	public boolean remove(Object object) {
		return false;
	}

	/**
	 * @see Queue#removeAll(Collection)
	 */
	@Override
	public boolean removeAll(Collection collection) {
		return false;
	}

	/**
	 * @see Queue#retainAll(Collection)
	 */
	@Override
	public boolean retainAll(Collection collection) {
		return false;
	}

	/**
	 * @see Queue#size()
	 */
	@Override
	public int size() {
		return snapshots.size();
	}

	/**
	 * @see Queue#toArray()
	 */
	@Override
	public Object[] toArray() {
		return peekBeacons();
	}

	@Override
	public Object[] toArray(Object[] array) {
		return toBeacons(array);
	}
}
