/*
 * Answers, per list position, a boolean from a map that NumberUtils.getRandomBooleanArray builds
 * from the list size and a threshold. The map is built on the first query and rebuilt on the next
 * query after adjust changes the size.
 */
package pl.torvavik.base.common.utils.math;

import pl.torvavik.base.common.math.NumberUtils;

public class Sampling {
	public static final int	DEFAULT_SAMPLING_THRESHOLD = 10;

	private boolean[] _samplingMap;
	private boolean _invalidate;
	private int _samplingThreshold;
	private int _listSize;
	
	public Sampling(int listSize) {
		this(listSize, DEFAULT_SAMPLING_THRESHOLD);
	}
	public Sampling(int listSize,int samplingThreshold) {
		_listSize = listSize;
		// A threshold of 0 falls back to DEFAULT_SAMPLING_THRESHOLD (10), while negative values
		// pass through unchanged.
		_samplingThreshold = samplingThreshold==0?DEFAULT_SAMPLING_THRESHOLD:samplingThreshold;
	}

	public boolean getCurrentItemSamplingBoolean(int currentPosition) {
		generateStratifiedSamplingMap();
		return _samplingMap[currentPosition];
	}

	private void generateStratifiedSamplingMap() {
		if (_samplingMap == null || _invalidate) {
			_samplingMap = NumberUtils.getRandomBooleanArray(_listSize, _samplingThreshold);
			_invalidate = false;
		}
	}
	private float getSamplingRatio() {
		float ratio = 0.f;
		if(_samplingMap != null) {
			int boolsCount = 0;
			for(boolean bool : _samplingMap) {
				if (bool) {
					boolsCount++;
				}
			}
			if(boolsCount>0) {
				ratio = (float)_samplingMap.length/boolsCount;
			} else {
				ratio = 0.f;
			}
		}
		return ratio;
	}
	public void adjust(int newCount) {
		_listSize = newCount;
		// Only marks the map stale, so rebuilding waits for the next getCurrentItemSamplingBoolean
		// call.
		_invalidate = true;
	}
}
