// Stand-in for the content-shell browser engine (renamed package): page-to-view coordinate mapping.
package org.telrorio.content.browser;

public class RenderCoordinates {
}
