/*
 * Click handler for the enclosing video view: it sets the layout's trigger click source by the
 * clicked view's type, then calls one of two MBridgeVideoView helpers.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {

	final MBridgeVideoView$12 outer;

	MBridgeVideoView$12$1(final MBridgeVideoView$12 outer) {
		super();
		this.outer = outer;
	}

	@Override
	protected final void onNoDoubleClick(final View view) {
		if (view instanceof TextView) {
			this.outer.this$0.videoLayout.setTriggerClickSource(1);
		} else {
			this.outer.this$0.videoLayout.setTriggerClickSource(2);
		}
		// A null template mode falls through to the "video_play_click" call; only mode 902 takes
		// access$25600 and returns early.
		if (this.outer.this$0.videoLayout.getRewardTemplateMode() != null
				&& this.outer.this$0.videoLayout.getRewardTemplateMode().f() == 902) {
			MBridgeVideoView.access$25600(this.outer.this$0);
			return;
		}
		MBridgeVideoView.access$25500(this.outer.this$0, "video_play_click");
	}
}
