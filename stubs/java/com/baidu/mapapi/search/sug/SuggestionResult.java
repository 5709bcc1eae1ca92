/* Stand-in for the Baidu search SDK's SuggestionResult (not served by any registry): place names completing a typed keyword. */
package com.baidu.mapapi.search.sug;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {

	public static class SuggestionInfo {
		public String key;
		public String city;

		public SuggestionInfo() {
		}
	}

	List<SuggestionInfo> suggestions;

	public SuggestionResult() {
	}

	/** The suggestions, or null when none (error RESULT_NOT_FOUND). */
	public List<SuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
