// Stand-in for the Facebook SDK's Graph response: it carries the error of a failed request.
package com.facebook;

public class GraphResponse {
    /**
     * The SDK exposes its error through getError instead.
     */
    final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }
}
