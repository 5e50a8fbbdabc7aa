package obbedor.connectionlibrarymodule;

/**
 * The Connection Library makes a connection to a server with given XML and processes the response to send to the
 * callback interface.
 */

public interface ConnectionLibraryInterface {
    //when our connection comes back successfully, we'll get this string containing the response.
    void handle_successful_connection(String response);
    //when our connection fails, give them an error heading and body
    void handle_unsuccessful_connection(String error_header, String error_body);
}
