// Stand-in for the voice SDK's VoiceRecognizerResult: the recognized words.
package com.qq.wx.voice.recognizer;

import java.util.ArrayList;
import java.util.List;

public class VoiceRecognizerResult {

	public static class Word {
		public String text;

		public Word(String text) {
			this.text = text;
		}
	}

	public List<Word> words = new ArrayList<Word>();
}
