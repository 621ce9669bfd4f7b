/*
 * Names four stages; ordinals run from 0 (ENCLOSURE) to 3 (INTERCONNECT).
 */
package bradavo;

enum HealthPhase
{
	ENCLOSURE,
	OA,
	SERVER,
	INTERCONNECT
}
