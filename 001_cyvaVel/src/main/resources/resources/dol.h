/* dol.h: process-network API declared for the process sources (parsing only; the model declares its own DOLProcess). */
#ifndef DOL_H
#define DOL_H

struct _local_states; /* completed by each process: typedef struct _local_states {...} <P>_State; */

typedef struct _local_process {
    struct _local_states *local;
} DOLProcess;

void DOL_read(void *port, void *buf, int len, DOLProcess *p);
void DOL_write(void *port, void *buf, int len, DOLProcess *p);
void DOL_detach(DOLProcess *p);

/* writes into port the name made of a base (string or number) and indexes, for (void*)port arguments */
char *createPort(char *port, ...);

#endif
