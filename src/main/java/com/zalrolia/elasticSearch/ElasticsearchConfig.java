/*
 * An empty class with no fields or methods.
 */
package com.zalrolia.elasticSearch;

public class ElasticsearchConfig {
}
