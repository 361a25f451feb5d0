/*
 * An empty event class that carries no data or behaviour.
 */
package in.bravebex.shell.main;

public class PromoResultEvent{
}
