/*
 * Stand-in for the Huawei ads SDK's AdSlotParam (the description of an ad request), which no
 * registry serves. It keeps what the Builder was given.
 */
package com.huawei.openalliance.ad.beans.parameter;

import java.util.ArrayList;
import java.util.List;

public class AdSlotParam {

	private final List<String> adIds;
	private final boolean test;
	private final int deviceType;
	private final int orientation;

	private AdSlotParam(Builder builder) {
		adIds = new ArrayList<>(builder.adIds);
		test = builder.test;
		deviceType = builder.deviceType;
		orientation = builder.orientation;
	}

	public List<String> getAdIds() {
		return adIds;
	}

	public static class Builder {
		private List<String> adIds = new ArrayList<>();
		private boolean test;
		private int deviceType;
		private int orientation;

		public Builder setAdIds(List<String> adIds) {
			this.adIds = adIds;
			return this;
		}

		public Builder setTest(boolean test) {
			this.test = test;
			return this;
		}

		public Builder setDeviceType(int deviceType) {
			this.deviceType = deviceType;
			return this;
		}

		public Builder setOrientation(int orientation) {
			this.orientation = orientation;
			return this;
		}

		public AdSlotParam build() {
			return new AdSlotParam(this);
		}
	}
}
