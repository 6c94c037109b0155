package com.SelvoTro;

/**
 * Forwards a load result for the captured item to the outer class.
 */
final class Audioplayer_1595925954_2efbf22d38$16 implements Callbacks.Listener {
	
	final Audioplayer_1595925954_2efbf22d38 this$0;
	
	final AudioItem paramAudioItem;
	
	Audioplayer_1595925954_2efbf22d38$16(Audioplayer_1595925954_2efbf22d38 paramAudioplayer_1595925954_2efbf22d38, AudioItem paramAudioItem1) {
		this.this$0 = paramAudioplayer_1595925954_2efbf22d38;
		this.paramAudioItem = paramAudioItem1;
	}
	
	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1595925954_2efbf22d38.handleLoadResult(this.this$0, paramAudioItem, result);
	}
	
	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 store the message as lastErrorMessage; all other codes are ignored.
		if (code == -3 || 
				code == -1) {
			this.this$0.lastErrorMessage = message;
		}
	}
	
}
