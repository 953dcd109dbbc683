package de.dalteza.pmss11.wizard;

/**
 * A Fool card: it has no colour, may always be played, and loses to every other card.
 */
public class Fool extends Card
{
}
