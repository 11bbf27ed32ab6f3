package com.welderia.http;

/**
 * The binder of the media server service.
 */
public interface MediaServerService {
}
