package de.dalteza.pmss11.wizard;

/**
 * A Mage card: it has no colour, may always be played, and the first Mage in a trick takes it.
 */
public class Mage extends Card
{
}
